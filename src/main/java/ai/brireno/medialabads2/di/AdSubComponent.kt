package ai.brireno.medialabads2.di

/**
 * To be implemented by all ad subcomponents.
 */
interface AdSubComponent

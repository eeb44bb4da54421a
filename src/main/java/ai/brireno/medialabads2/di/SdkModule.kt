package ai.brireno.medialabads2.di

/**
 * Default value sent with FCAP_HEADER_KEY.
 */
internal const val FCAP_HEADER_DEFAULT_VALUE = "skip"
internal const val FCAP_HEADER_KEY = "X-Fcap-Skip"

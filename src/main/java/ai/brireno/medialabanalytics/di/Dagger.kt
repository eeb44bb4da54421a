/*
 * Keeps the process-wide SDK Dagger component once something assigns it.
 */
package ai.brireno.medialabanalytics.di

internal object Dagger {

    internal lateinit var sdkComponent: SdkComponent

    internal var initialized: Boolean = ::sdkComponent.isInitialized
}

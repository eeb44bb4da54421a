package ai.brireno.medialabads2.di

/**
 * Holds the SDK component. It is stored as a static reference to prevent the need for passing it between objects throughout the SDK.
 *
 * References to the components are provided via helper methods on the object that prevent the need for providers to be passed around.
 */
object Dagger {

    /**
     * Must be assigned before any component accessor is used; reading it early throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var sdkComponent: SdkComponent

    /**
     * Lets callers check for initialization without triggering the lateinit exception.
     */
    internal fun isInitialized(): Boolean = ::sdkComponent.isInitialized

    fun getUITestComponent() = sdkComponent.uiTestComponent

    /**
     * Components of the ads loaded through MoPub, by the component id the loader hands to MoPub;
     * the MoPub adapters look their component up here.
     */
    internal val bannerComponentMap = mutableMapOf<String?, BannerComponent>()
    internal val interstitialComponentMap = mutableMapOf<String?, InterstitialComponent>()
}

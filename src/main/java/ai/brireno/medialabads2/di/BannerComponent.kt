/*
 * Dagger subcomponent for a single banner, built from a BannerModule through its Builder. It
 * injects the banner's view, controllers, click handler, preloader and each ad-server loader, on
 * top of the shared targets inherited from AdComponent.
 */
package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.banners.internal.AdView
import ai.brireno.medialabads2.banners.internal.AdViewController
import ai.brireno.medialabads2.banners.internal.AdViewPreloader
import ai.brireno.medialabads2.banners.internal.ClickHandler
import ai.brireno.medialabads2.banners.internal.BrireNoAdViewController
import ai.brireno.medialabads2.banners.internal.adserver.applovin.AdLoaderAppLovin
import ai.brireno.medialabads2.banners.internal.adserver.dfp.AdLoaderDfp
import ai.brireno.medialabads2.banners.internal.adserver.none.AdLoaderNoAdServer
import dagger.Subcomponent

@Subcomponent(modules = [BannerModule::class])
internal interface BannerComponent: AdComponent, AdSubComponent {

    fun inject(clickHandler: ClickHandler)
    fun inject(adView: AdView)
    fun inject(brireNoAdViewController: BrireNoAdViewController)
    fun inject(adLoaderMax: AdLoaderAppLovin)
    fun inject(adLoaderNoAdServer: AdLoaderNoAdServer)
    fun inject(adLoaderDfp: AdLoaderDfp)
    fun inject(adViewPreloader: AdViewPreloader)
    fun inject(adViewController: AdViewController)

    /**
     * bannerModule must be called before build(), because the module carries per-banner state and
     * has no no-argument constructor for Dagger to use.
     */
    @Subcomponent.Builder
    interface Builder {

        fun bannerModule(module: BannerModule): Builder

        fun build(): BannerComponent
    }
}

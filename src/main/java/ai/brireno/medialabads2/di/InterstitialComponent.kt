/*
 * Dagger subcomponent for a single interstitial, built from an InterstitialModule through its
 * Builder. It injects the interstitial controller, the ANA interstitial and the DFP, AppLovin and
 * no-server loaders, in addition to the shared AdComponent targets.
 */
package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController
import ai.brireno.medialabads2.interstitials.internal.adserver.applovin.InterstitialLoaderAppLovin
import ai.brireno.medialabads2.interstitials.internal.adserver.dfp.InterstitialLoaderDfp
import ai.brireno.medialabads2.interstitials.internal.adserver.none.InterstitialLoaderNoAdServer
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial
import dagger.Subcomponent

@Subcomponent(modules = [InterstitialModule::class])
internal interface InterstitialComponent: AdComponent, AdSubComponent {

    fun inject(brireNoInterstitialController: BrireNoInterstitialController)

    fun inject(interstitialLoaderDfp: InterstitialLoaderDfp)
    fun inject(interstitialLoaderAppLovin: InterstitialLoaderAppLovin)
    fun inject(anaInterstitial: AnaInterstitial)
    fun inject(interstitialLoaderNoAdServer: InterstitialLoaderNoAdServer)

    /**
     * interstitialModule must be supplied before build() so the component has its per-interstitial
     * module.
     */
    @Subcomponent.Builder
    interface Builder {

        fun interstitialModule(module: InterstitialModule): Builder

        fun build(): InterstitialComponent
    }
}

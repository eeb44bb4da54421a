/*
 * Interstitial loader bound to the DFP ad server. initialize injects this loader into the
 * component before delegating to the base class, and setAdServer marks the loader as AdServer.DFP.
 */
package ai.brireno.medialabads2.interstitials.internal.mediation.dfp

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader

import android.location.Location

import com.amazon.device.ads.DTBAdResponse

class InterstitialLoaderDfp: InterstitialLoader() {

    override fun initialize(
        component: InterstitialComponent,
        interstitialLoaderListener: InterstitialLoaderListener
    ) {
        // Injecting before super.initialize means fields injected here are set before the base
        // setup runs.
        component.inject(this)
        super.initialize(component, interstitialLoaderListener)
    }

    override fun showAd() {
    }

    override fun setAdServer() {
        this.adServer = AdServer.DFP
    }

    override fun loadAd(anaBid: AnaBid?, apsBid: DTBAdResponse?, location: Location?) {
    }

}

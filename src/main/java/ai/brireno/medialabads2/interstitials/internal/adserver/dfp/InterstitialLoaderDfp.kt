/*
 * An interstitial loader tied to the DFP ad server. It injects its own dependencies from the
 * interstitial component and then hands initialization and loading to the base InterstitialLoader
 * unchanged. setAdServer records AdServer.DFP, and its show step does nothing.
 */
package ai.brireno.medialabads2.interstitials.internal.adserver.dfp

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader
import android.location.Location
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse

internal class InterstitialLoaderDfp() : InterstitialLoader() {

    override fun initialize(component: InterstitialComponent, interstitialLoaderListener: InterstitialLoaderListener) {
        // Injection into this subclass runs before the base initialize, so the subclass's injected
        // fields are already set when the base class starts.
        component.inject(this)
        super.initialize(component, interstitialLoaderListener)
    }

    override fun loadAd(adRequestId:String, anaBid: AnaBid?, apsBid: DTBAdResponse?, apsError: AdError?, location:Location?) {
        super.loadAd(adRequestId, anaBid, apsBid, apsError, location)
    }

    override fun setAdServer() {
        adServer = AdServer.DFP
    }

    override fun showAd() {}
}

/*
 * Loads and shows interstitials without a mediation network: an ANA bid is pre-rendered directly
 * by the ANA interstitial, a missing bid is reported as no fill, and showing is delegated to that
 * same interstitial.
 */
package ai.brireno.medialabads2.interstitials.internal.mediation.none

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.ana.AnaErrorCode
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader
import android.location.Location
import com.amazon.device.ads.DTBAdResponse

class InterstitialLoaderNoMediation : InterstitialLoader() {

    override fun initialize(
        component: InterstitialComponent,
        interstitialLoaderListener: InterstitialLoaderListener
    ) {
        component.inject(this)
        super.initialize(component, interstitialLoaderListener)
    }

    override fun loadAd(anaBid: AnaBid?, apsBid: DTBAdResponse?, location: Location?) {
        // The bid is stored even when null, so a bid from an earlier load does not persist.
        this.anaBid = anaBid
        if (anaBid != null) {
            logger.v(TAG, "loadAd - direct rendering ANA bid")
            // The APS bid and location are not used on this path.
            anaInterstitial.preRender(anaBid, anaInterstitialListener, interstitialComponent)
        } else {
            // Without an ANA bid there is nothing to render, so report no fill
            logger.v(TAG, "loadAd - no fill")
            interstitialLoaderListener.onLoadFailed(AnaErrorCode.NO_FILL.ordinal)
        }
    }

    override fun setAdServer() {
        // Records that this loader runs with no ad server.
        adServer = AdServer.NONE
    }

    override fun showAd() {
        anaInterstitial.show()
    }

    companion object {
        private const val TAG = "InterstitialLoaderNoMediation"
    }
}

/*
 * A loader for the case with no ad server, where only an ANA bid can fill the slot. After the base
 * loadAd runs, a present bid goes straight to anaInterstitial.preRender, and a missing bid is
 * reported at once as NO_FILL. Success is not reported here: it comes later through
 * anaInterstitialListener once the pre-rendered ad finishes loading. showAd then asks
 * anaInterstitial to show what was pre-rendered.
 */
package ai.brireno.medialabads2.interstitials.internal.adserver.none

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.ana.AnaErrorCode
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader
import android.location.Location
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse

private const val TAG = "InterstitialLoaderNoAdServer"

/**
 * loader for when there is no configured [AdServer]
 */
internal class InterstitialLoaderNoAdServer() : InterstitialLoader() {

    override fun initialize(
            component: InterstitialComponent,
            interstitialLoaderListener: InterstitialLoaderListener
    ) {
        component.inject(this)
        super.initialize(component, interstitialLoaderListener)
    }

    override fun loadAd(adRequestId: String, anaBid: AnaBid?, apsBid: DTBAdResponse?, apsError: AdError?, location: Location?) {
        super.loadAd(adRequestId, anaBid, apsBid, apsError, location)
        // The bid is stored on the loader after the base loadAd has run, so it holds the bid for
        // this request.
        this.anaBid = anaBid

        // Any non-null bid is rendered here, whatever its action, unlike handleDirectRender, which
        // requires BidAction.RENDER.
        if (anaBid != null) {
            logger.v(TAG, "loadAd - direct rendering ANA bid")
            anaInterstitial.preRender(anaBid, this.anaInterstitialListener, interstitialComponent)
        } else {
            logger.v(TAG, "loadAd - no fill")
            // The enum's ordinal is the numeric error code given to the listener.
            interstitialLoaderListener.onLoadFailed(AnaErrorCode.NO_FILL.ordinal)
        }
    }

    override fun setAdServer() {
        adServer = AdServer.NONE
    }

    override fun showAd() {
        anaInterstitial.show()
    }
}

/*
 * Loads banners when no ad server is involved: after the base class's load step, an ANA bid is
 * rendered directly, and without one the load fails as no fill.
 */
package ai.brireno.medialabads2.banners.internal.adserver.none

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.ana.AnaErrorCode
import ai.brireno.medialabads2.banners.internal.AdLoader
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.BannerComponent

import android.location.Location

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse

internal class AdLoaderNoAdServer : AdLoader() {

    override fun initialize(
        component: BannerComponent,
        adViewId: String,
        adLoaderListener: AdLoaderListener
    ) {
        // Injection comes before the base initialize so injected fields are set when it runs.
        component.inject(this)
        super.initialize(component, adViewId, adLoaderListener)
    }

    override fun loadAd(
        adRequestId: String,
        anaBid: AnaBid?,
        apsBid: DTBAdResponse?,
        apsError: AdError?,
        location: Location?
    ) {
        // The base class's load step always runs first, whether or not a bid is present.
        super.loadAd(adRequestId, anaBid, apsBid, apsError, location)

        when {
            anaBid != null -> {
                directRenderAnaBid(anaBid)
            }

            else -> {
                // No ana bid received
                adLoaderListener?.onAdLoadFailed(AnaErrorCode.NO_FILL.ordinal, null)
            }
        }
    }

    override fun setAdServer() {
        adServer = AdServer.NONE
    }
}

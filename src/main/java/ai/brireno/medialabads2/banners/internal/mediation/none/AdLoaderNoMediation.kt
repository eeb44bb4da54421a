/*
 * Banner ad loader for when no ad server mediates. Initialization injects this loader and then
 * runs the base setup. setAdServer reports AdServer.NONE, and loadAd either renders an ANA bid
 * directly or reports NO_FILL to the listener.
 */
package ai.brireno.medialabads2.banners.internal.mediation.none

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.ana.AnaErrorCode
import ai.brireno.medialabads2.banners.internal.AdLoader
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.BannerComponent

import android.location.Location

import com.amazon.device.ads.DTBAdResponse

internal class AdLoaderNoMediation: AdLoader() {
    override fun initialize(component: BannerComponent, adViewId: String, adLoaderListener: AdLoaderListener) {
        // Injection runs before super.initialize, so fields injected here are already set when the
        // base initialization runs.
        component.inject(this)
        super.initialize(component, adViewId, adLoaderListener)
    }

    override fun setAdServer() {
        this.adServer = AdServer.NONE
    }

    override fun loadAd(anaBid: AnaBid?, apsBid: DTBAdResponse?, location: Location?) {
        if (anaBid != null) {
            directRenderAnaBid(anaBid)
        } else {
            // The NO_FILL ordinal is sent as the error code, so reordering AnaErrorCode changes
            // the number listeners receive. The APS bid and location are not used by this loader.
            adLoaderListener?.onAdLoadFailed(AnaErrorCode.NO_FILL.ordinal, null)
        }
    }
}

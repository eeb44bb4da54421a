/*
 * Carries the result of one ad load back into an AdViewController, reporting it to the
 * controller's request bookkeeping, its listener and the developer data for one ad view. On
 * failure it records the error code. On success it replaces the controller's banner with the new
 * one, resets impression tracking and tries to track an impression at once.
 */
package ai.brireno.medialabads2.banners.internal

import ai.brireno.medialabads2.analytics.AdRevenueInfo
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData

import com.google.gson.JsonObject

class AdLoaderCallback(
    private val controller: AdViewController,
    adViewId: String
) : AdLoader.AdLoaderListener {
    /**
     * Looked up once at construction, so every later write goes to the entry for this adViewId.
     */
    private val developerData: BrireNoAdViewDeveloperData.AdViewDeveloperData =
        controller.developerData.getDevData(adViewId)

    override fun onAdLoadFailed(code: Int, adResponse: JsonObject?) {
        controller.logger.v(
            "AdViewController",
            "onAdLoadFailed - code: $code"
        )
        controller.completeAdRequest(
            false,
            adResponse,
            code,
            null
        )
        controller.listener.onAdLoadFinished(false, code)
        // The error code and duration are written after the listener has been notified, so a
        // listener that reads developer data during the callback still sees the old values.
        developerData.errorCode = code
        developerData.adRequestDurationMillis = controller.adRequestTimeMillis
    }

    override fun onAdLoaded(adView: BannerView, adResponse: JsonObject?, adRevenueInfo: AdRevenueInfo) {
        controller.logger.v(
            "AdViewController",
            "onAdLoaded"
        )
        // The flag is cleared before the swap so that trackImpressionIfAttached below counts the
        // new banner as not yet tracked.
        controller.impressionTracked = false
        // The previous banner is destroyed before the controller's reference to it is overwritten.
        controller.bannerView?.destroy()
        controller.bannerView = adView
        controller.completeAdRequest(
            true,
            adResponse,
            adRevenueInfo = adRevenueInfo
        )
        controller.listener.onAdLoadFinished(true, bannerView = adView)
        controller.trackImpressionIfAttached()
        // The ad source is copied from the banner only when no anaBidId has been set.
        if (developerData.anaBidId == null) {
            developerData.adSource = adView.bannerAdInfo?.source
        }
        developerData.adRequestDurationMillis = controller.adRequestTimeMillis
    }
}

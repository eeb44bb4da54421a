/*
 * Serves a Google Mobile Ads custom-event banner from an ANA bid that a bid manager already holds.
 * requestBannerAd injects its dependencies and reads the ad unit id, the ad unit name and the bid
 * id from the extras bundle. It then looks up the active bid, marks it won and builds an
 * AnaAdController whose view goes straight to the banner listener. The host's destroy, pause and
 * resume calls are passed on to that controller. Its click, expand, collapse and leave callbacks
 * are mapped onto the listener.
 */
package ai.brireno.medialabads2.banners.internal.mediation.dfp

import ai.brireno.medialabads2.ana.AnaAdController
import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.ana.AnaErrorCode
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.util.BrireNoLog
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import javax.inject.Inject

class AnaCustomEventBannerDfp : CustomEventBanner, AnaAdController.AnaAdControllerListener {

    private companion object {
        private const val TAG = "AnaCustomEventBannerDfp"
    }

    @Inject
    internal lateinit var analytics: Analytics
    @Inject
    internal lateinit var bidManagerMap: AnaBidManagerMap

    /**
     * Set near the start of requestBannerAd; reportError and the controller callbacks read it, so
     * they need that assignment first.
     */
    private lateinit var customEventbannerListener: CustomEventBannerListener
    /**
     * Stays null until a banner is built, so destroy, pause and resume do nothing before then.
     */
    private var anaAdController: AnaAdController? = null

    /**
     * The listener always gets code 0 whatever the AnaErrorCode; the specific code reaches only
     * the log and analytics.
     */
    private fun reportError(code: AnaErrorCode, message: String, adUnitId: String?, bidId: String?) {
        BrireNoLog.e(TAG, "reportError: $code - $message")
        customEventbannerListener.onAdFailedToLoad(0)
        analytics.track("ANA Custom Event Error", adUnitId, code, bidderName = "ANA", bidId = bidId)
    }

    override fun requestBannerAd(
        context: Context,
        customEventBannerListener: CustomEventBannerListener,
        serverParameter: String?,
        adSize: AdSize,
        mediationAdRequest: MediationAdRequest?,
        bundle: Bundle?
    ) {
        try {
            // Fills analytics and bidManagerMap before any use.
            Dagger.sdkComponent.inject(this)

            // Stored before the first reportError call, which reads this field.
            this.customEventbannerListener = customEventBannerListener

            if (bundle == null) {
                reportError(AnaErrorCode.NO_MEDIATION_EXTRAS, "No custom event bundle received.", null, null)
                return
            }

            val adUnitId = bundle.getString("ml_ad_unit_id")
            val adUnitName = bundle.getString("ml_ad_unit_name")
            val bidId = bundle.getString("ml_bid_id")
            // All three must be non-empty; for example, a bundle whose ml_bid_id is "" fails with
            // MISSING_BID_DATA even when the ad unit id is set.
            if (adUnitId.isNullOrEmpty() || adUnitName.isNullOrEmpty() || bidId.isNullOrEmpty()) {
                reportError(AnaErrorCode.MISSING_BID_DATA, "Received empty ad unit id or bid id.", adUnitId, bidId)
                return
            }

            val bidManager = bidManagerMap.getBidManagerByName(adUnitName)
            val bid = bidManager.getActiveBid(bidId)

            // Tracked before the null check, so the event is sent even when no bid is found; the
            // subscription fields are then null.
            analytics.track("ANA Bid Won", adUnitId, bidderName = "MoPub", bidId = bidId, subscriptionId = bid?.bidderName, subscriptionName = bid?.placementId)

            if (bid == null) {
                reportError(AnaErrorCode.BID_NOT_FOUND, "Failed to find winning bid.", adUnitId, bidId)
                return
            }

            // Runs only after the bid is confirmed active.
            bidManagerMap.getBidManagerByName(adUnitName).markBidAsWon(bidId)

            // The ad size is converted to pixels using the given context.
            val adController = AnaAdController(bid, false, adSize.getWidthInPixels(context), adSize.getHeightInPixels(context), this)
            // The view is reported as loaded at once, without waiting for the controller's own
            // onAdLoaded.
            customEventBannerListener.onAdLoaded(adController.adView.getView())
            anaAdController = adController
        } catch (t: Throwable) {
            t.printStackTrace()
            customEventBannerListener.onAdFailedToLoad(0)
            analytics.track("ANA Custom Event Exception", exceptionMessage = t.message)
        }
    }

    override fun onDestroy() {
        anaAdController?.onDestroy()
    }

    override fun onResume() {
        anaAdController?.onResume()
    }

    override fun onPause() {
        anaAdController?.onPause()
    }

    /**
     * Not forwarded, since the load was already reported when the view was handed over.
     */
    override fun onAdLoaded() {
    }

    override fun onAdImpression() {
    }

    override fun onAdClicked() {
        customEventbannerListener.onAdClicked()
    }

    /**
     * A collapse maps to a close and an expand to an open.
     */
    override fun onAdCollapsed() {
        customEventbannerListener.onAdClosed()
    }

    override fun onAdExpanded() {
        customEventbannerListener.onAdOpened()
    }

    override fun onLeftApplication() {
        customEventbannerListener.onAdLeftApplication()
    }
}

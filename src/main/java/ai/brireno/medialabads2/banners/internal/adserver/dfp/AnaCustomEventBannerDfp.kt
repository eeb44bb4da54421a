/*
 * Serves a winning bid as a banner when the Google Mobile Ads SDK calls this custom event.
 * requestBannerAd injects its dependencies and reads the ad unit id, placement name and bid id
 * from the extras bundle. It then looks up and invalidates the active bid, builds an
 * AnaAdController and, once the ad unit's banner component arrives, hands the controller's view to
 * the listener. Later controller callbacks are forwarded to that listener, and lifecycle calls
 * reach the controller only after it has been stored. Every failed check and every caught
 * exception is reported to the listener as a load failure with code 0 and tracked in analytics.
 */
package ai.brireno.medialabads2.banners.internal.adserver.dfp

import ai.brireno.medialabads2.AdUnitConfigManager
import ai.brireno.medialabads2.ana.AnaAdController
import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.ana.AnaErrorCode
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.util.BrireNoLog

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener

import javax.inject.Inject

class AnaCustomEventBannerDfp: CustomEventBanner, AnaAdController.AnaAdControllerListener {

    @Inject internal lateinit var bidManagerMap: AnaBidManagerMap
    @Inject internal lateinit var analytics: Analytics
    @Inject internal lateinit var adUnitConfigManager: AdUnitConfigManager
    /**
     * Stays null until the component callback has initialized the controller and delivered its
     * view.
     */
    private var adController: AnaAdController? = null
    /**
     * Set at the start of requestBannerAd, so calling any listener-forwarding callback before a
     * request throws UninitializedPropertyAccessException.
     */
    private lateinit var customEventBannerListener: CustomEventBannerListener

    override fun requestBannerAd(
        context: Context,
        customEventBannerListener: CustomEventBannerListener,
        serverParameter: String?,
        adSize: AdSize,
        mediationAdRequest: MediationAdRequest,
        bundle: Bundle?
    ) {
        try {
            // Must run first because the three injected lateinit fields are used below, including
            // inside reportError.
            Dagger.sdkComponent.inject(this)

            // Stored before any reportError call, since reportError reads this field rather than
            // the parameter.
            this.customEventBannerListener = customEventBannerListener

            when (bundle) {
                null -> {
                    reportError(
                        code = AnaErrorCode.NO_MEDIATION_EXTRAS,
                        message = "No custom event bundle received."
                    )
                    return
                }
            }

            val adUnitId = bundle?.getString("ml_ad_unit_id")
            val placementId = bundle?.getString("ml_ad_unit_name")
            val bidId = bundle?.getString("ml_bid_id")

            when {
                // Any of the three values being null or empty stops the request here, so the
                // non-null assertions below cannot fail.
                adUnitId.isNullOrEmpty() || placementId.isNullOrEmpty() || bidId.isNullOrEmpty() -> {
                    reportError(
                        code = AnaErrorCode.MISSING_BID_DATA,
                        message = "Received empty ad unit id or bid id.",
                        adUnitId = adUnitId,
                        bidId = bidId
                    )
                    return
                }
            }

            val bidManager = bidManagerMap.getBidManagerByName(placementId!!)
            val activeBid = bidManager.getActiveBid(bidId!!)

            // Tracked before the null check, so a missing bid is still logged as won, with null
            // bidder and placement.
            analytics.track(
                eventName = "ANA Bid Won",
                adUnitId = adUnitId,
                adServerName = "dfp",
                bidId = bidId,
                bidderName = activeBid?.bidderName,
                placementId = activeBid?.placementId
            )

            when (activeBid) {
                null -> {
                    reportError(
                        code = AnaErrorCode.BID_NOT_FOUND,
                        message = "Failed to find winning bid.",
                        adUnitId = adUnitId,
                        bidId = bidId
                    )
                    return
                }
            }

            // Runs only once the bid is known to exist; the manager is looked up again by the same
            // placement name.
            bidManagerMap.getBidManagerByName(placementId).invalidateBid(bidId)

            val adController = AnaAdController(
                anaBid = activeBid,
                isInterstitial = false,
                widthPx = adSize.getWidthInPixels(context),
                heightPx = adSize.getHeightInPixels(context),
                listener = this,
            )
            // The controller takes its view and trackers from the ad unit's banner component, as
            // the banner loader's does. adController is stored only after onAdLoaded returns.
            // Until then, the lifecycle callbacks below do nothing.
            adUnitConfigManager.getComponentForAdUnit(placementId) { component ->
                if (component !is BannerComponent) {
                    reportError(AnaErrorCode.EXCEPTION, "No banner component for $placementId.", adUnitId, bidId)
                    return@getComponentForAdUnit
                }
                adController.initialize(component)
                customEventBannerListener.onAdLoaded(adController.adView.getView())
                this.adController = adController
            }
        } catch (e: Throwable) {
            e.printStackTrace()

            // The catch uses the parameter, not the field, so it still works if the exception came
            // before the field was set.
            customEventBannerListener.onAdFailedToLoad(0)

            analytics.track(
                eventName = "ANA Custom Event Exception",
                error = e.message
            )
        }
    }

    /**
     * Logs the error, reports a load failure with code 0 and tracks it under the server name
     * "ANA".
     */
    private fun reportError(
        code: AnaErrorCode,
        message: String?,
        adUnitId: String? = null,
        bidId: String? = null
    ) {
        BrireNoLog.e("AnaCustomEventBannerDfp", "reportError: $code - $message")

        customEventBannerListener.onAdFailedToLoad(0)

        analytics.track(
            eventName = "ANA Custom Event Error",
            adUnitId = adUnitId,
            adServerName = "ANA",
            bidId = bidId,
            error = code
        )
    }

    override fun onResume() {
        adController?.onResume()
    }

    override fun onPause() {
        adController?.onPause()
    }

    override fun onDestroy() {
        adController?.onDestroy()
    }

    /**
     * Controller collapse and expand map to the listener's closed and opened events.
     */
    override fun onAdCollapsed() {
        customEventBannerListener.onAdClosed()
    }

    override fun onAdExpanded() {
        customEventBannerListener.onAdOpened()
    }

    override fun onAdImpression() {
        // Not needed
    }

    override fun onLeftApplication() {
        customEventBannerListener.onAdLeftApplication()
    }

    /**
     * Load success is reported directly from the component callback in requestBannerAd instead.
     */
    override fun onAdLoaded() {
        // Not needed
    }

    override fun onAdClicked() {
        customEventBannerListener.onAdClicked()
    }
}

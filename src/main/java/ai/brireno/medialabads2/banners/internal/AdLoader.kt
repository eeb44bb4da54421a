/*
 * Loads one banner per request from an ad server chosen by the subclass, with an ANA bid as a
 * possible direct render or fallback. A subclass calls initialize once to pick its server, then
 * loadAd per request, and reports back through adServerLoadSucceeded or adServerLoadFailed. The
 * shared timeoutHandler runnable runs on the main handler and is cancelled by every result path,
 * and handleTimeout renders the stored ANA bid instead or reports failure. The flags destroyed and
 * adRequestTimedOut decide whether a late result still reaches the listener. A winning ANA bid
 * also sets the refresh override and the developer data for this view.
 */
package ai.brireno.medialabads2.banners.internal

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.ana.AnaAdControllerFactory
import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.analytics.AdRevenueInfo
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.data.BidAction
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.di.AdaptiveConfig
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.di.RootActivityProvider
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import ai.brireno.medialabads2.util.Util

import android.app.Activity
import android.location.Location
import android.os.Handler
import android.os.SystemClock
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.CallSuper

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.google.gson.Gson
import com.google.gson.JsonObject

import javax.inject.Inject
import javax.inject.Named

/**
 * Fetches an ad from the ad server and handles ANA bid rendering.
 */
internal abstract class AdLoader {

    interface AdLoaderListener {
        fun onAdLoaded(adView: BannerView, extraJson: JsonObject? = null, adRevenueInfo: AdRevenueInfo)
        /**
         * The default code of -1 is what handleTimeout reports when it has no ANA bid to fall back
         * on.
         */
        fun onAdLoadFailed(code: Int = -1, extraJson: JsonObject? = null)
    }

    @Inject internal lateinit var adaptiveConfig: AdaptiveConfig
    @Inject internal lateinit var adSize: AdSize
    @Inject internal lateinit var adUnit: AdUnit
    @Named("ad_unit_name") @Inject internal lateinit var adUnitName: String
    @Inject internal lateinit var analytics: Analytics
    @Inject internal lateinit var anaAdControllerFactory: AnaAdControllerFactory
    @Inject internal lateinit var bidManager: AnaBidManager
    @Inject internal lateinit var customTargeting: Map<String, String>
    @Inject internal lateinit var developerData: BrireNoAdViewDeveloperData
    @Inject internal lateinit var gson: Gson
    @Named("main_handler") @Inject internal lateinit var handler: Handler
    @Inject internal lateinit var logger: BrireNoAdUnitLog
    @Inject internal lateinit var refreshRateDelegate: RefreshRateDelegate
    @Inject internal lateinit var rootActivityProvider: RootActivityProvider
    @Inject internal lateinit var targetingDelegate: TargetingDelegate
    @Inject internal lateinit var user: User
    @Inject internal lateinit var util: Util

    internal lateinit var bannerComponent: BannerComponent
    internal var adLoaderListener: AdLoaderListener? = null
    internal var adServer: AdServer? = null
    internal var location: Location? = null
    /**
     * Cleared by both load callbacks whatever their outcome, including after a timeout or destroy.
     */
    internal var adServerRequestInProgress = false
    internal var destroyed = false

    /**
     * Set only by handleTimeout; once true, later server results are tracked but no longer passed
     * to the listener, since the listener has already had a result.
     */
    internal var adRequestTimedOut = false
    internal var adLoadedAfterTimeout = false

    internal var apsBid: DTBAdResponse? = null
    internal var apsError: AdError? = null

    /**
     * Read by handleTimeout as the fallback bid and attached as bidId to every tracked event.
     */
    internal var anaBid: AnaBid? = null

    internal lateinit var adViewId: String

    /**
     * Default value for extra2 in trackEvent, so events logged during a request carry its id.
     */
    private var adRequestId: String = ""
    private var adRequestStartTime: Long = 0

    /**
     * Held as one instance so that handler.removeCallbacks can match and cancel the same runnable
     * on success, failure or direct render.
     */
    internal val timeoutHandler = Runnable { handleTimeout() }

    /**
     * Resolved through the provider on each access, so the current activity is used for display
     * metrics.
     */
    val rootActivity: Activity
        get() = rootActivityProvider.activity

    @CallSuper
    internal open fun initialize(component: BannerComponent, adViewId: String, adLoaderListener: AdLoaderListener) {
        logger.v(TAG, "initialize")

        this.bannerComponent = component
        this.adLoaderListener = adLoaderListener
        this.adViewId = adViewId
        // Runs last, after the component, listener and view id are stored.
        setAdServer()
    }

    @CallSuper
    internal open fun loadAd(
        adRequestId: String,
        anaBid: AnaBid?,
        apsBid: DTBAdResponse?,
        apsError: AdError? = null,
        location: Location?
    ) {
        this.adRequestId = adRequestId
        // Uptime excludes deep sleep; trackAdServerRequestCompletion subtracts this to get the
        // request duration.
        adRequestStartTime = SystemClock.uptimeMillis()
    }

    internal abstract fun setAdServer()

    internal open fun handleTimeout() {
        logger.d(TAG, "ad server request timed out")
        adRequestTimedOut = true
        trackEvent("Ad Server Request Timed Out")

        // After destroy the timeout only sets the flag and tracks the event, and the listener is
        // never called.
        if (!destroyed) {
            if (anaBid != null) {
                directRenderAnaBid(anaBid!!) // anaBid is a mutable property, so it cannot be smart cast
            } else {
                // Only the error log is skipped for APPLOVIN; the listener still gets the failure.
                if (adServer != AdServer.APPLOVIN) {
                    logger.e(TAG, "Ad loader timed out but anaBid not available")
                }
                adLoaderListener?.onAdLoadFailed()
            }
        } else {
            logger.d(TAG, "Timed out after destroy")
        }
    }

    internal fun handleDirectRender(anaBid: AnaBid?): Boolean {
        // Returns true only for a bid whose action is RENDER, and the caller can then skip the
        // server request.
        return if (anaBid != null && anaBid.action == BidAction.RENDER) {
            logger.v(TAG, "handleDirectRender: true")
            directRenderAnaBid(anaBid)
            true
        } else {
            // Clears the override so a minimum refresh from an earlier direct-rendered bid does
            // not carry into this request.
            refreshRateDelegate.refreshBidOverrideMs = null
            false
        }
    }

    internal open fun createLayoutParams(): FrameLayout.LayoutParams {
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        when (adSize) {
            AdSize.BANNER -> {
                // Adaptive banners fill the parent width and take their height from the adaptive
                // config, e.g. heightDp 50 at density 2.0 gives 100 px.
                if (adaptiveConfig.isAdaptive) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    params.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        adaptiveConfig.heightDp.toFloat(),
                        rootActivity.resources.displayMetrics
                    ).toInt()
                    params.gravity = Gravity.CENTER
                } else {
                    // applyDimension multiplies dp by density and toInt truncates, e.g. 50 dp at
                    // density 2.75 is 137.5, which becomes 137 px.
                    params.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        adSize.widthDp.toFloat(),
                        rootActivity.resources.displayMetrics
                    ).toInt()
                    params.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        adSize.heightDp.toFloat(),
                        rootActivity.resources.displayMetrics
                    ).toInt()
                }
            }
            AdSize.MEDIUM_RECTANGLE -> {
                params.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    adSize.widthDp.toFloat(),
                    rootActivity.resources.displayMetrics
                ).toInt()
                params.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    adSize.heightDp.toFloat(),
                    rootActivity.resources.displayMetrics
                ).toInt()
            }
            else -> {
                // Any other size keeps the initial WRAP_CONTENT width and height.
                logger.e(TAG, "Unexpected ad size: $adSize")
            }
        }
        return params
    }

    internal fun adServerLoadSucceeded(bannerView: BannerView, extraJson: JsonObject?, adRevenueInfo: AdRevenueInfo) {
        logger.v(TAG, "adServerLoadSucceeded")

        // Cancels a pending timeout so handleTimeout cannot fire after a real result.
        handler.removeCallbacks(timeoutHandler)

        if (!destroyed) {
            if (adRequestTimedOut) {
                // A late view is recorded but not passed to the listener, which has already had
                // the timeout's result.
                adLoadedAfterTimeout = true
                logger.v(TAG, "ad server request succeeded after time out")
                trackEvent("Ad Server Request Succeeded After Timeout")
            } else {
                adLoaderListener?.onAdLoaded(bannerView, extraJson, adRevenueInfo)
            }
        } else {
            // Already destroyed: the listener will not receive the view, so release it here
            bannerView.destroy()
            logger.d(TAG, "adServerLoadSucceeded after destroy")
        }

        adServerRequestInProgress = false
    }

    internal fun adServerLoadFailed(errorCode: Int, extraJson: JsonObject?) {
        logger.v(TAG, "adServerLoadFailed: $errorCode")

        // Cancels the timeout as on success; a failure after timeout is only tracked because the
        // listener was already notified.
        handler.removeCallbacks(timeoutHandler)

        if (!destroyed) {
            if (adRequestTimedOut) {
                logger.d(TAG, "Ad Server request failed after timeout")
                trackEvent("Ad Server Request Failed After Timeout")
            } else {
                adLoaderListener?.onAdLoadFailed(errorCode, extraJson)
            }
        } else {
            logger.d(TAG, "adServerLoadFailed after destroy")
        }

        adServerRequestInProgress = false
    }

    internal fun directRenderAnaBid(anaBid: AnaBid) {
        logger.v(TAG, "directRenderAnaBid - id: ${anaBid.id}")

        // Cancels the timeout so a direct render, whether chosen up front or reached from
        // handleTimeout, is the only result.
        handler.removeCallbacks(timeoutHandler)

        // Set the refresh rate for this ANA bid
        refreshRateDelegate.refreshBidOverrideMs = anaBid.minimumRefresh

        // Track the win
        analytics.track(
            "ANA Bid Won",
            adUnit.id,
            bidId = anaBid.id,
            adSource = "ANA",
            componentName = anaBid.bidderName,
            configCatFlag = anaBid.placementId
        )

        // Make sure we can only Win an ANA bid once
        bidManager.invalidateBid(anaBid.id)

        // Fetch an ANA controller for the winning bid
        val adController = anaAdControllerFactory.getAnaAdController(
            anaBid,
            false,
            util.getPixelsFromDips(rootActivity, anaBid.width ?: adSize.widthDp),
            util.getPixelsFromDips(rootActivity, anaBid.height ?: adSize.heightDp),
            null
        )

        // The controller needs the banner component before its adView is handed to the listener.
        adController.initialize(bannerComponent)

        // Records the bid id and bidder as the source for this view, so developer data reflects
        // the ANA win rather than the ad server.
        val devData = developerData.getDevData(adViewId)
        devData.anaBidId = anaBid.id
        devData.adSource = anaBid.bidderName

        // extraJson is left at its null default; revenue comes from the controller, not from a
        // server response.
        adLoaderListener?.onAdLoaded(adController.adView, adRevenueInfo = adController.adRevenue)
    }

    /**
     * The extra2 default is read when the call is made, so it holds the id of the request in
     * progress at that moment.
     */
    internal fun trackEvent(event: String, extra: Any? = null, extra2: Any? = adRequestId, duration: Long? = null) {
        analytics.track(
            event,
            adUnit.id,
            extra = extra,
            extra2 = extra2,
            adSource = adServer?.toString() ?: "null",
            bidId = anaBid?.id,
            duration = duration
        )
    }

    /**
     * Completion is tracked with the success flag as extra and the time since loadAd as duration.
     */
    fun trackAdServerRequestCompletion(success: Boolean) {
        val duration = SystemClock.uptimeMillis() - adRequestStartTime
        trackEvent(
            "Ad Server Request Completed",
            extra = success,
            extra2 = adRequestId,
            duration = duration
        )
    }

    @CallSuper
    internal open fun destroy() {
        // Only sets the flag; callbacks that arrive later check it, and a view that loads after
        // this point is destroyed instead of delivered.
        destroyed = true
    }

    companion object {
        const val TAG = "AdLoader"

        /**
         * String keys prefixed with ml_ that are shared across loaders.
         */
        const val KEY_BID_ID = "ml_bid_id"
        const val KEY_AD_UNIT_NAME = "ml_ad_unit_name"
        const val KEY_AD_UNIT_ID = "ml_ad_unit_id"
        const val KEY_WIDTH_PX = "ml_width_px"
        const val KEY_HEIGHT_PX = "ml_height_px"
        const val KEY_COMPONENT_ID = "ml_component_id"
        const val KEY_DEV_DATA_ID = "ml_dev_data_id"
    }
}

/*
 * Base for interstitial loaders: it holds injected dependencies, per-request bid state and
 * lifecycle flags, and turns AnaInterstitial callbacks into InterstitialLoaderListener calls.
 * Callers must run initialize first, which stores the component and listener, calls the subclass's
 * setAdServer and only then sets initialized. loadAd records the request id and start time, which
 * trackAdServerRequestCompletion later turns into a duration. handleDirectRender hands
 * anaInterstitialListener to AnaInterstitial, so ANA results arrive as onLoadSucceeded or
 * onLoadFailed, with revenue derived from anaBid.
 */
package ai.brireno.medialabads2.interstitials.internal

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.ana.AnaErrorCode
import ai.brireno.medialabads2.analytics.AdRevenueInfo
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.internal.TargetingDelegate
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import ai.brireno.medialabads2.util.Util
import android.app.Activity
import android.location.Location
import android.os.Handler
import android.os.SystemClock
import androidx.annotation.CallSuper
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import javax.inject.Inject
import javax.inject.Named

abstract class InterstitialLoader {

    @Inject internal lateinit var gson: Gson
    @Inject internal lateinit var logger: BrireNoAdUnitLog
    @Inject internal lateinit var analytics: Analytics
    @Inject internal lateinit var adUnit: AdUnit
    @Inject internal lateinit var anaInterstitial: AnaInterstitial
    @Inject @Named("ad_unit_name")    internal lateinit var adUnitName: String
    @Inject internal lateinit var targetingDelegate: TargetingDelegate
    @Inject internal lateinit var util: Util
    @Inject internal lateinit var user: User
    @Inject internal lateinit var customTargeting: @JvmSuppressWildcards Map<String, String>
    @Inject @Named("main_handler")    internal lateinit var handler: Handler

    internal var anaBid: AnaBid?  = null
    internal var apsError: AdError? = null
    internal var apsBid: DTBAdResponse? = null
    internal var location: Location? = null

    internal var adServer: AdServer? = null
    internal var adRequestInProgress = false
    internal var destroyed = false
    internal var initialized = false
    /**
     * Empty until loadAd runs; trackEvent uses it as its default stringParam1.
     */
    private var adRequestId = ""
    /**
     * Zero before loadAd, so a duration computed earlier equals the whole uptime since boot.
     */
    private var adRequestStartTime: Long = 0

    internal lateinit var interstitialComponent: InterstitialComponent
    internal lateinit var interstitialLoaderListener: InterstitialLoaderListener

    @CallSuper
    internal open fun initialize(component: InterstitialComponent, interstitialLoaderListener: InterstitialLoaderListener) {
        logger.v("AdLoader", "initialize")
        this.interstitialComponent = component
        this.interstitialLoaderListener = interstitialLoaderListener

        setAdServer()

        initialized = true
    }

    @CallSuper
    internal open fun loadAd(adRequestId: String, anaBid: AnaBid?, apsBid: DTBAdResponse?, apsError: AdError? = null, location: Location?) {
        this.adRequestId = adRequestId

        adRequestStartTime = SystemClock.uptimeMillis()
    }

    abstract fun showAd()

    @CallSuper
    internal open fun onPause(activity: Activity) {
        // Lifecycle forwarding to anaInterstitial is skipped until initialize has finished.
        if(initialized) anaInterstitial.onPause()
    }

    @CallSuper
    internal open fun onDestroy(activity: Activity) {
        if(initialized) anaInterstitial.onDestroy()
    }

    @CallSuper
    internal open fun destroy() {
        if(initialized) anaInterstitial.onDestroy()
        destroyed = true
    }


    @CallSuper
    internal open fun onResume(activity: Activity) {
        if(initialized) anaInterstitial.onResume()
    }

    internal abstract fun setAdServer();


    internal fun handleDirectRender(anaBid: AnaBid?): Boolean {
        return anaInterstitial.handleDirectRender(anaBid, anaInterstitialListener, interstitialComponent)
    }

    /**
     * Built at construction, but each callback reads interstitialLoaderListener only when it
     * fires, so callbacks must come after initialize.
     */
    internal val anaInterstitialListener = object : AnaInterstitial.AnaInterstitialListener {
        override fun onAdClicked() {
            interstitialLoaderListener.onInterstitialClicked()
        }

        override fun onAdDismissed(networkName: String, creativeId: String) {
            interstitialLoaderListener.onInterstitialDismissed(networkName, creativeId)
        }

        override fun onAdDisplayed(networkName: String, creativeId: String) {
            interstitialLoaderListener.onInterstitialDisplayed(networkName, creativeId)
        }

        // Impressions are not forwarded to the loader listener.
        override fun onAdImpression() {
        }

        override fun onAdLoadError() {
            // Every ANA load error is reported with the EXCEPTION code's ordinal, with no extra
            // JSON.
            interstitialLoaderListener.onLoadFailed(AnaErrorCode.EXCEPTION.ordinal)
        }

        override fun onAdLoaded() {
            // A negative bid value is reported as a revenue error and counts as zero revenue
            val successBid = !(anaBid != null && anaBid!!.value < 0)
            if(!successBid) {
                analytics.track("Ad Server Revenue Error", adUnit.id)
            }
            // Revenue is value / 100000, so a value of 250000 gives 2.5 USD; a negative value
            // gives 0.0, and a null bid counts as a success but leaves revenue null.
            val adRevenueInfo = AdRevenueInfo(
                platformId = AdRevenueInfo.Constants.ASSEMBLY_PLATFORM,
                assemblyId = adUnit.id,
                assemblyName = adUnitName,
                placementId = anaBid?.placementId,
                adServer = "ANA",
                adServerAccountId = anaBid?.bidderName,
                revenue = if(successBid) anaBid?.let { it.value.toDouble() / 100000 } else 0.0,
                currency = AdRevenueInfo.Constants.USD_CURRENCY
            )
            interstitialLoaderListener.onLoadSucceeded(adRevenueInfo)
        }

        // Leaving the application is not forwarded.
        override fun onLeftApplication() {

        }
    }

    interface InterstitialLoaderListener {
        fun onInterstitialClicked()
        fun onInterstitialDisplayed(networkName: String, creativeId: String)
        fun onInterstitialDismissed(networkName: String, creativeId: String)
        fun onAdDisplayFailed(errorCode: Int, extraJson: JsonObject? = null)
        fun onLoadSucceeded(adRevenueInfo: AdRevenueInfo, extraJson: JsonObject? = null)
        fun onLoadFailed(errorCode: Int, extraJson: JsonObject? = null)
    }

    fun trackAdServerRequestCompletion(success: Boolean) {
        // For example, a start at 1000 ms and a completion at 1450 ms records 450 ms; success goes
        // in as the integer parameter.
        val duration = SystemClock.uptimeMillis() - adRequestStartTime
        trackEvent("Ad Server Request Completed", success, adRequestId, duration)
    }

    /**
     * The default stringParam1 is the current adRequestId; an unset adServer is sent as the text
     * "null", and bidId comes from anaBid when present.
     */
    internal fun trackEvent(event: String,
                            intParam1: Any? = null,
                            stringParam1: Any? = adRequestId,
                            longParam1: Long? = null){

        analytics.track(event,
            assemblyId = adUnit.id,
            integerParam1 = intParam1,
            stringParam1 = stringParam1,
            adServer = adServer?.toString() ?: "null",
            bidId = anaBid?.id,
            longParam1 = longParam1)
    }



    companion object {
        const val KEY_AD_UNIT_ID = "ml_ad_unit_id"
        const val KEY_AD_UNIT_NAME = "ml_ad_unit_name"
        const val KEY_COMPONENT_ID = "ml_component_id"
        const val KEY_BID_ID = "ml_bid_id"
    }
}

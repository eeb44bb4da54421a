/*
 * Loads and shows interstitial ads through the AppLovin MAX SDK, falling back to pre-rendering the
 * bid-based anaInterstitial when MAX fails or times out. initialize injects dependencies and
 * configures SDK-wide settings. loadAd stores the bids and, unless handleDirectRender takes the
 * bid itself, calls sendAppLovinAdRequest. That method waits for SDK initialization by reposting
 * itself, builds a fresh MaxInterstitialAd with targeting and APS extras, arms a timeout and
 * starts the load. The outcome arrives through applovinAdListener or timeoutRunnable, which share
 * adRequestInProgress, adRequestTimedOut and interstitialAd, with the delayed steps posted on
 * handler.
 */
package ai.brireno.medialabads2.interstitials.internal.adserver.applovin

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.common.loader.applovin.addTargeting
import ai.brireno.medialabads2.common.loader.applovin.clearCustomTargeting
import ai.brireno.medialabads2.common.loader.applovin.getRevenueInfo
import ai.brireno.medialabads2.common.loader.applovin.trackAppLovinCreativeIdReceived
import ai.brireno.medialabads2.common.loader.applovin.trackApsBidWonEvent
import ai.brireno.medialabads2.common.loader.applovin.trackDisplayFailedEvent
import ai.brireno.medialabads2.common.loader.applovin.trackFailedEvent
import ai.brireno.medialabads2.common.loader.applovin.trackLoadedEvent
import ai.brireno.medialabads2.common.loader.applovin.trackWaterfallErrorEvent
import ai.brireno.medialabads2.common.loader.applovin.verifyPriceFloors
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.di.SdkModule
import ai.brireno.medialabads2.di.UITestComponent
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader
import ai.brireno.medialabads2.util.ApsUtils
import app.ads.internal.InterstitialAdSizeFactory

import android.location.Location
import androidx.core.os.postDelayed

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk

import javax.inject.Inject

private const val TAG = "InterstitialLoaderAppLov"

class InterstitialLoaderAppLovin : InterstitialLoader() {

    @Inject
    internal lateinit var appLovinSdk: AppLovinSdk
    @Inject
    internal lateinit var interstitialAdProvider: InterstitialAdProvider
    @Inject
    internal lateinit var apsUtils: ApsUtils

    /**
     * Reset at the start of each request and set only by timeoutRunnable; load callbacks check it
     * so that a result arriving after the timeout is tracked but never forwarded to
     * interstitialLoaderListener.
     */
    internal var adRequestTimedOut = false

    /**
     * Replaced on every request by prepareInterstitialAd, which destroys the previous instance
     * first.
     */
    internal var interstitialAd: MaxInterstitialAd? = null
    /**
     * Interval between retries while the SDK is still uninitialized; it defaults to
     * SDK_INIT_DELAY_MILLIS and can be changed internally.
     */
    internal var sdkInitDelayMillis = SDK_INIT_DELAY_MILLIS

    override fun destroy() {
        super.destroy()
        // The initialized flag is set only as the last step of initialize, so a loader whose
        // initialize never completed skips this call.
        if (initialized) {
            interstitialAd?.destroy()
        }
    }

    override fun initialize(
        component: InterstitialComponent,
        interstitialLoaderListener: InterstitialLoaderListener
    ) {
        // Injection must come first because appLovinSdk and the other lateinit fields are read
        // below, and reading them before assignment throws.
        component.inject(this)
        super.initialize(component, interstitialLoaderListener)

        // Initialization may still be running when requests arrive; sendAppLovinAdRequest handles
        // that by retrying.
        if (!appLovinSdk.isInitialized) {
            appLovinSdk.initializeSdk()
        }

        appLovinSdk.mediationProvider = "max"
        appLovinSdk.settings.isMuted = true
        // Passes this ad unit's server id as the value for the b2b-disabling key.
        appLovinSdk.settings.setExtraParameter(
            DISABLE_B2B_KEY, adUnit.adServerId
        )

        // The value is a comma-separated list of the MREC, banner and interstitial format labels.
        appLovinSdk.settings.setExtraParameter(
            DISABLE_RETRIES_KEY,
            MaxAdFormat.MREC.label + "," +
                    MaxAdFormat.BANNER.label + "," +
                    MaxAdFormat.INTERSTITIAL.label
        )
        initialized = true
    }

    override fun loadAd(
        adRequestId: String,
        anaBid: AnaBid?,
        apsBid: DTBAdResponse?,
        apsError: AdError?,
        location: Location?
    ) {
        super.loadAd(adRequestId, anaBid, apsBid, apsError, location)

        // super.loadAd still runs for a destroyed loader; only the bid storage and the request are
        // skipped.
        if (destroyed) {
            logger.d(TAG, "Skipping load ad - destroyed")
            return
        }

        logger.v(TAG, "loadAd")
        // These fields are read later by prepareInterstitialAd, the listener and timeoutRunnable,
        // so they must be set before the request is sent.
        this.location = location
        this.anaBid = anaBid
        this.apsBid = apsBid
        this.apsError = apsError

        if (!handleDirectRender(anaBid)) {
            sendAppLovinAdRequest()
        }
    }

    override fun setAdServer() {
        adServer = AdServer.APPLOVIN
    }

    /**
     * The pre-rendered ad takes priority; if neither ad is ready, nothing is shown.
     */
    override fun showAd() {
        if (anaInterstitial.isAdLoaded) {
            anaInterstitial.show()
        } else if (interstitialAd?.isReady == true) {
            interstitialAd?.showAd()
        }
    }

    internal fun sendAppLovinAdRequest() {
        logger.v(TAG, "sendAppLovinAdRequest sdkInitialized:${appLovinSdk.isInitialized}")
        // The method reposts itself until the SDK reports initialized: with a 200 ms delay and
        // initialization finishing at 500 ms, it runs at 0, 200, 400 and 600 ms and proceeds on
        // the fourth call.
        if (!appLovinSdk.isInitialized) {
            logger.d(
                TAG,
                "AppLovin not initialized yet. Delaying ad request for $sdkInitDelayMillis ms."
            )
            handler.postDelayed(sdkInitDelayMillis) { sendAppLovinAdRequest() }
            return
        }

        // An overlapping request is only logged and tracked; the new request still proceeds and
        // replaces the pending ad.
        if (adRequestInProgress) {
            logger.e(TAG, "ad request already in progress")
            trackEvent("Ad Server Request Overlap")
        }
        // Cancelling the previous timer here stops an earlier request's timeout from firing during
        // this one.
        handler.removeCallbacks(timeoutRunnable)
        adRequestInProgress = true
        adRequestTimedOut = false

        prepareInterstitialAd()

        // Targeting is applied to the shared SDK object, which is why every completion path
        // (loaded, failed, timed out) calls clearCustomTargeting.
        appLovinSdk.addTargeting(targetingDelegate.targeting, logger)

        // A timeout is armed only for a positive value; with null or 0, the request waits for the
        // listener alone.
        adUnit.adServerTimeoutMilliseconds?.takeIf { it > 0 }?.let {
            handler.postDelayed(timeoutRunnable, it.toLong())
        }

        // Only during UI testing, the request details are reported as a simulated network call.
        if (SdkModule.isUiTestingEnabled()) {
            val networkDetails = mutableMapOf<String, String>()
            networkDetails["url"] = "applovinBid"
            networkDetails["adFormat"] = "interstitial"
            networkDetails["adUnit"] = adUnitName
            networkDetails["targeting"] = appLovinSdk.targetingData?.keywords.toString()
            networkDetails["extraParameters"] = appLovinSdk.settings.extraParameters.toString()
            UITestComponent.reportNetworkCall(networkDetails)
        }

        // The outcome is delivered to applovinAdListener.
        interstitialAd?.loadAd()
    }

    private fun prepareInterstitialAd() {
        interstitialAd?.let {
            logger.d(TAG, "destroying previous AppLovinInterstitialAd ${it.hashCode()}")
            it.destroy()
        }

        // The listener and extras are attached before loadAd is called in sendAppLovinAdRequest,
        // so the first callback is not missed.
        interstitialAd = interstitialAdProvider.get().apply {
            setListener(applovinAdListener)
            appendTargeting(this)
            applyApsExtras(this)

            setAdReviewListener { creativeId, maxAd ->
                analytics.trackAppLovinCreativeIdReceived(creativeId, maxAd, adUnit)
            }
        }
    }

    /**
     * The APS bid and the APS error are each optional and are attached independently under fixed
     * local keys.
     */
    private fun applyApsExtras(interstitialAd: MaxInterstitialAd) {
        apsBid?.let {
            logger.v(TAG, "Adding APS bid: $it")
            interstitialAd.setLocalExtraParameter("amazon_ad_response", it)
        }
        apsError?.let {
            logger.v(TAG, "Adding APS error: $it")
            interstitialAd.setLocalExtraParameter("amazon_ad_error", it)
        }
    }

    private fun appendTargeting(interstitialAd: MaxInterstitialAd) {
        // Every key of the bid's targetingJson becomes an extra parameter, with its value read via
        // asString.
        anaBid?.targetingJson?.keySet()?.forEach { targetingKey ->
            val targetingValue = anaBid?.targetingJson?.get(targetingKey)?.asString
            logger.v(TAG, "Appending targeting - $targetingKey : $targetingValue")

            interstitialAd.setExtraParameter(targetingKey, targetingValue)
        }
    }

    /**
     * On timeout, the pending MAX ad is destroyed, and the loader either pre-renders anaBid or
     * reports failure code -2. After destroy, it only logs.
     */
    private val timeoutRunnable = Runnable {
        logger.d(TAG, "ad server request timed out")
        adRequestTimedOut = true
        // Clearing adRequestInProgress here means a later MAX callback for this request is only
        // tracked, because adRequestTimedOut stays true until the next request.
        adRequestInProgress = false

        if (!destroyed) {
            appLovinSdk.clearCustomTargeting()
            trackEvent("Ad Server Request Timed Out")
            interstitialAd?.let {
                logger.d(TAG, "destroying AppLovinInterstitialAd ${it.hashCode()} due to timeout")
                it.destroy()
            }
            anaBid?.let {
                anaInterstitial.preRender(it, anaInterstitialListener, interstitialComponent)
            } ?: run {
                if (adServer != AdServer.APPLOVIN) {
                    logger.e(TAG, "Ad loader timed out but anaBid not available")
                }
                logger.v(TAG, "onAdLoadFailed after timeout")
                interstitialLoaderListener.onLoadFailed(-2)
            }
        } else {
            logger.d(TAG, "Timed out after destroy")
        }
    }

    private val applovinAdListener = object : MaxAdListener {
        // Cancelling the timeout, clearing targeting, the price-floor check and the loaded and
        // APS-won tracking all run even after a timeout; only the success report is skipped.
        override fun onAdLoaded(maxAd: MaxAd) {
            logger.v(TAG, "onAdLoaded $maxAd")
            trackAdServerRequestCompletion(true)
            handler.removeCallbacks(timeoutRunnable)
            adRequestInProgress = false

            appLovinSdk.clearCustomTargeting()

            // The APS bid price is extracted using the interstitial size factory and compared with
            // the floors alongside anaBid.
            val apsPrice =
                apsUtils.extractApsBidValue(apsBid, InterstitialAdSizeFactory)
            maxAd.verifyPriceFloors(anaBid, adUnit, analytics, logger, apsPrice)

            analytics.trackLoadedEvent(maxAd,
                anaBid,
                adUnit,
                adServer.toString()
            )

            analytics.trackApsBidWonEvent(maxAd,
                anaBid,
                adUnit,
                adServer.toString()
            )


            if (adRequestTimedOut) {
                logger.v(TAG, "ad server request succeeded after time out")
                trackEvent("Ad Server Request Succeeded After Timeout")
                return
            }

            val revenueInfo = maxAd.getRevenueInfo(adUnit, adUnitName)
            // A null or negative revenue value is tracked as an error, but success is still
            // reported with that revenueInfo.
            if (revenueInfo.value == null || revenueInfo.value!! < 0) {
                analytics.track("Ad Server Revenue Error", adUnit.id)
            }
            interstitialLoaderListener.onLoadSucceeded(revenueInfo)
        }

        // The failure is tracked first; then, unless the request already timed out, the loader
        // falls back to pre-rendering anaBid or forwards MAX's error code.
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            logger.v(TAG, "onAdLoadFailed $adUnitId ::error ${error.code}")
            trackAdServerRequestCompletion(false)
            handler.removeCallbacks(timeoutRunnable)
            adRequestInProgress = false

            appLovinSdk.clearCustomTargeting()
            analytics.trackFailedEvent(anaBid, adUnit, error)
            analytics.trackWaterfallErrorEvent(adUnit, error, logger)

            if (adRequestTimedOut) {
                logger.d(TAG, "Ad Server request failed after timeout")
                trackEvent("Ad Server Request Failed After Timeout")
                return
            }
            anaBid?.let {
                anaInterstitial.preRender(it, anaInterstitialListener, interstitialComponent)
            } ?: run {
                interstitialLoaderListener.onLoadFailed(error.code)
            }
        }

        override fun onAdDisplayed(ad: MaxAd) {
            logger.v(TAG, "onAdDisplayed $ad")
            // The network name and creative id are converted with toString before being forwarded.
            interstitialLoaderListener.onInterstitialDisplayed(
                ad.networkName.toString(),
                ad.creativeId.toString()
            )
        }

        override fun onAdHidden(ad: MaxAd) {
            logger.v(TAG, "onAdHidden $ad")
            interstitialLoaderListener.onInterstitialDismissed(
                ad.networkName.toString(),
                ad.creativeId.toString()
            )
        }

        override fun onAdClicked(ad: MaxAd) {
            logger.v(TAG, "onAdClicked $ad")
            interstitialLoaderListener.onInterstitialClicked()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            logger.v(TAG, "onAdDisplayFailed $ad ::error ${error.code}")
            // A display failure also clears the in-progress flag, so a later request is not
            // tracked as an overlap.
            adRequestInProgress = false
            analytics.trackDisplayFailedEvent(ad, adUnit, error)
            interstitialLoaderListener.onAdDisplayFailed(error.code)
        }
    }

    /**
     * SDK_INIT_DELAY_MILLIS is the default retry interval for sdkInitDelayMillis; the two DISABLE
     * keys name the extra parameters set in initialize.
     */
    companion object {
        const val PRICE_FLOOR_KEY = "jC7Fp"
        const val DISABLE_B2B_KEY = "disable_b2b_ad_unit_ids"
        const val DISABLE_RETRIES_KEY = "disable_auto_retry_ad_formats"
        const val SDK_INIT_DELAY_MILLIS = 200L
    }
}

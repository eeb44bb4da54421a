/*
 * Loads banner ads through an AppLovin MAX view, optionally combining an ANA bid and an APS bid or
 * error into each request. loadAd stores the bids and location, then either lets
 * handleDirectRender take the ANA bid or sends a MAX request. sendAppLovinAdRequest waits, with a
 * doubling delay, until the SDK reports it is initialized. It then takes a fresh view from the
 * provider, attaches extra parameters, content URLs, listener and targeting, arms the optional
 * timeout and calls loadAd on the view. The shared adListener reports the outcome to the base
 * class, and the adServerRequestInProgress flag lets an overlapping request destroy the older view
 * first.
 */
package ai.brireno.medialabads2.banners.internal.adserver.applovin

import app.ads.internal.DtbAdSizeFactory
import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.banners.internal.AdLoader
import ai.brireno.medialabads2.banners.internal.BannerAdInfo
import ai.brireno.medialabads2.common.loader.applovin.addTargeting
import ai.brireno.medialabads2.common.loader.applovin.clearCustomTargeting
import ai.brireno.medialabads2.common.loader.applovin.getRevenueInfo
import ai.brireno.medialabads2.common.loader.applovin.trackApsBidWonEvent
import ai.brireno.medialabads2.common.loader.applovin.trackAppLovinCreativeIdReceived
import ai.brireno.medialabads2.common.loader.applovin.trackDisplayFailedEvent
import ai.brireno.medialabads2.common.loader.applovin.trackFailedEvent
import ai.brireno.medialabads2.common.loader.applovin.trackLoadedEvent
import ai.brireno.medialabads2.common.loader.applovin.trackWaterfallErrorEvent
import ai.brireno.medialabads2.common.loader.applovin.verifyPriceFloors
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.data.ContentUrls
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.di.SdkModule
import ai.brireno.medialabads2.di.UITestComponent
import ai.brireno.medialabads2.util.ApsUtils
import ai.brireno.medialabads2.util.BrireNoLog

import android.graphics.Color
import android.location.Location

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk

import javax.inject.Inject
import javax.inject.Provider

/**
 * initialize must run before loadAd, because the lateinit fields below are filled by
 * component.inject in initialize.
 */
internal class AdLoaderAppLovin : AdLoader() {
    @Inject
    internal lateinit var appLovinAdViewProvider: Provider<MaxAdView>

    @Inject
    internal lateinit var appLovinSdk: AppLovinSdk

    @Inject
    internal lateinit var apsUtils: ApsUtils

    @Inject
    internal lateinit var contentUrls: ContentUrls

    /**
     * Holds the view of the latest request. It is assigned only once a request is actually sent,
     * so destroy checks isInitialized before using it.
     */
    private lateinit var appLovinAdView: MaxAdView

    // Doubled on every retry while the SDK is not initialized
    private var retryDelayMs = LOAD_RETRY_DELAY_MS

    override fun setAdServer() {
        adServer = AdServer.APPLOVIN
    }

    /**
     * Injection runs first so that appLovinSdk is set before it is read below.
     */
    override fun initialize(component: BannerComponent, adViewId: String, adLoaderListener: AdLoaderListener) {
        component.inject(this)
        super.initialize(component, adViewId, adLoaderListener)
        // This method does not wait for the SDK to finish initializing. sendAppLovinAdRequest
        // re-checks isInitialized and delays requests until it is true.
        if (!appLovinSdk.isInitialized) {
            appLovinSdk.initializeSdk()
        }

        appLovinSdk.mediationProvider = "max"
        appLovinSdk.settings.isMuted = true

        // Disable automatic retries for these ad formats
        appLovinSdk.settings.setExtraParameter(
            "disable_auto_retry_ad_formats",
            "${MaxAdFormat.MREC.label},${MaxAdFormat.BANNER.label},${MaxAdFormat.INTERSTITIAL.label}"
        )

        appLovinSdk.userIdentifier = user.uid
    }

    /**
     * The bids and error are kept in fields because applyApsExtraParameters, appendTargeting and
     * the listener callbacks read them later, after the request has been sent.
     */
    override fun loadAd(adRequestId: String, anaBid: AnaBid?, apsBid: DTBAdResponse?, apsError: AdError?, location: Location?) {
        super.loadAd(adRequestId, anaBid, apsBid, apsError, location)
        if (destroyed) {
            return
        }

        logger.v(LOG_TAG, "loadAd")

        this.location = location
        this.anaBid = anaBid
        this.apsBid = apsBid
        this.apsError = apsError

        // When handleDirectRender returns true, no MAX request is made for this load.
        if (!handleDirectRender(anaBid)) {
            sendAppLovinAdRequest()
        }
        adRequestTimedOut = false
    }

    /**
     * An APS bid and an APS error can both be present, in which case both are attached. This must
     * run after a new view is assigned, since it writes to appLovinAdView.
     */
    private fun applyApsExtraParameters() {
        apsBid?.run {
            logger.v(LOG_TAG, "Adding APS bid: $this")
            appLovinAdView.setLocalExtraParameter("amazon_ad_response", this)
        }
        apsError?.run {
            logger.v(LOG_TAG, "Adding APS error: $this")
            appLovinAdView.setLocalExtraParameter("amazon_ad_error", this)
        }
    }

    private fun sendAppLovinAdRequest() {
        if (!destroyed) {
            if (!appLovinSdk.isInitialized) {
                val delayStr = "$retryDelayMs ms"
                logger.d(LOG_TAG, "AppLovin not initialized yet. Delaying ad request for $delayStr.")
                // The retry doubles retryDelayMs before trying again. With LOAD_RETRY_DELAY_MS of
                // 200, the successive waits are 200, 400 and 800 ms until the SDK is ready.
                handler.postDelayed({ retryAppLovinAdRequest() }, retryDelayMs)
                return
            }

            logger.v(LOG_TAG, "sendAdRequest")

            // A previous request is still unanswered. Its view is destroyed and an overlap event
            // is tracked before the field is replaced by a new view.
            if (adServerRequestInProgress) {
                logger.e(LOG_TAG, "Ad request was in progress. Destroying old view.")
                appLovinAdView.destroy()
                trackEvent("Ad Server Request Overlap")
            }

            adServerRequestInProgress = true
            appLovinAdView = appLovinAdViewProvider.get()
            logger.v(LOG_TAG, "Context: ${appLovinAdView.context}")

            // Pre-caching is disabled on every request. The adaptive flag is added only when
            // adaptiveConfig says the banner is adaptive.
            appLovinAdView.setExtraParameter(DISABLE_PRE_CACHE_KEY, DISABLE_PRE_CACHE_DEFAULT_VALUE)
            if (adaptiveConfig.isAdaptive) {
                appLovinAdView.setExtraParameter(IS_ADAPTIVE_KEY, IS_ADAPTIVE_DEFAULT_VALUE)
            }

            // Set content url
            contentUrls.urls?.run {
                // The first URL always goes under CONTENT_URL_KEY. With exactly one URL it is also
                // the Google content URL; with several, the whole list is copied and sent as
                // neighbouring URLs. For example, ["a","b"] gives content_url "a" and neighbouring
                // ["a","b"].
                if (isNotEmpty()) {
                    val contentUrl = first()
                    appLovinAdView.setExtraParameter(CONTENT_URL_KEY, contentUrl)
                    if (this.size == 1) {
                        logger.v(LOG_TAG, "Setting google content URL: $contentUrl")
                        appLovinAdView.setLocalExtraParameter(GOOGLE_CONTENT_URL_KEY, contentUrl)
                    } else {
                        val neighbouringUrls = ArrayList(this)
                        logger.v(LOG_TAG, "Setting multiple google content URLs: $neighbouringUrls")
                        appLovinAdView.setLocalExtraParameter(GOOGLE_MULTI_CONTENT_URLS_KEY, neighbouringUrls)
                    }
                }
            }

            appLovinAdView.setListener(adListener)
            // The review listener passes each creative ID, together with this loader, to the
            // companion's trackCreativeId.
            appLovinAdView.setAdReviewListener { creativeId, appLovinAd -> trackCreativeId(this, creativeId, appLovinAd) }
            appLovinAdView.layoutParams = createLayoutParams()
            appLovinAdView.setBackgroundColor(Color.TRANSPARENT)

            applyApsExtraParameters()

            // ANA targeting goes onto this view only. addTargeting below writes SDK-wide
            // targeting, which is why clearCustomTargeting runs after a load, a failure or a
            // timeout.
            appendTargeting()

            // Add targeting parameters to the SDK
            appLovinSdk.addTargeting(targetingDelegate.targeting, logger)

            // The timeout is posted only when a value is configured and is above zero. A null or
            // zero value leaves the request without a timeout.
            adUnit.adServerTimeoutMilliseconds?.run {
                if (this.toLong() > 0) {
                    handler.postDelayed(timeoutHandler, this.toLong())
                }
            }

            // In UI testing, the request's format, ad unit, targeting keywords and SDK extra
            // parameters are reported as a pseudo network call.
            if (SdkModule.isUiTestingEnabled()) {
                val networkCall = mutableMapOf<String, String>().also {
                    it["url"] = "applovinBid"
                    it["adFormat"] = appLovinAdView.adFormat.label
                    it["adUnit"] = adUnitName
                    it["targeting"] = appLovinSdk.targetingData?.keywords.toString()
                    it["extraParameters"] = appLovinSdk.settings.extraParameters.toString()
                }
                UITestComponent.reportNetworkCall(networkCall)
            }

            logger.v(LOG_TAG, "Loading ad for new view")
            // loadAd comes last, after every parameter and listener has been set on the view.
            appLovinAdView.loadAd()
        } else {
            logger.e(LOG_TAG, "sendAppLovinAdRequest called after destroy")
        }
    }

    private fun retryAppLovinAdRequest() {
        retryDelayMs *= 2
        logger.v(LOG_TAG, "Sending delayed AppLovin request")
        sendAppLovinAdRequest()
    }

    /**
     * The timed-out view is destroyed and the in-progress flag is cleared, so the next request is
     * not counted as an overlap.
     */
    override fun handleTimeout() {
        super.handleTimeout()
        appLovinSdk.clearCustomTargeting()
        appLovinAdView.destroy()
        adServerRequestInProgress = false
    }

    /**
     * Each key of the ANA bid's targetingJson becomes a view extra parameter, with its value read
     * through asString.
     */
    private fun appendTargeting() {
        anaBid?.targetingJson?.let {
            it.keySet()?.forEach { key ->
                val value = it[key].asString
                logger.v(LOG_TAG, "Appending targeting - $key : $value")
                appLovinAdView.setExtraParameter(key, value)
            }
        }
    }

    /**
     * appLovinAdView is destroyed only if a request ever created it.
     */
    override fun destroy() {
        super.destroy()
        if (::appLovinAdView.isInitialized) {
            appLovinAdView.destroy()
        }
    }

    /**
     * One listener object is attached to every new view. Its callbacks act on whichever view
     * appLovinAdView currently holds.
     */
    private val adListener = object : MaxAdViewAdListener {
        override fun onAdExpanded(ad: MaxAd) { }
        override fun onAdCollapsed(ad: MaxAd) { }
        override fun onAdClicked(ad: MaxAd) { }
        override fun onAdHidden(ad: MaxAd) {
            logger.v(LOG_TAG, "onAdHidden")
        }
        override fun onAdDisplayed(ad: MaxAd) {
            logger.v(LOG_TAG, "onAdDisplayed")
        }

        // The view and the SDK targeting are cleared before any fallback. If an ANA bid exists it
        // is rendered directly; otherwise the load fails with the MAX error code.
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            logger.v(LOG_TAG, "onAdLoadFailed - ${error.code}: ${error.message}")

            trackAdServerRequestCompletion(false)

            appLovinSdk.clearCustomTargeting()
            appLovinAdView.destroy()

            analytics.trackFailedEvent(anaBid, adUnit, error, adServer?.toString())
            analytics.trackWaterfallErrorEvent(adUnit, error, logger)

            anaBid?.run {
                logger.v(LOG_TAG, "Direct rendering ANA bid")
                directRenderAnaBid(this)
            } ?: run {
                logger.v(LOG_TAG, "Failing ad request")
                adServerLoadFailed(error.code, null)
            }
            adServerRequestInProgress = false
        }

        // A display failure is only tracked; the request state and the view are left as they are.
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            logger.e(LOG_TAG, "onAdDisplayedFailed - ${ad.hashCode()}")
            analytics.trackDisplayFailedEvent(ad, adUnit, error)
        }

        // The loaded view is wrapped with its network name and revenue and passed to
        // adServerLoadSucceeded. Targeting is then cleared and analytics and price-floor checks
        // run.
        override fun onAdLoaded(ad: MaxAd) {
            logger.v(LOG_TAG, "onBannerLoaded - ${ad.networkName}")
            trackAdServerRequestCompletion(true)

            val revenueInfo = ad.getRevenueInfo(adUnit, adUnitName)
            // A null or negative revenue is tracked as an error, but the load still counts as a
            // success.
            if (revenueInfo.value == null || revenueInfo.value!! < 0) {
                analytics.track("Ad Server Revenue Error", adUnit.id)
            }

            val adViewWrapper = AppLovinAdViewWrapper(
                appLovinAdView,
                BannerAdInfo(ad.networkName, ad.revenue)
            )

            adServerLoadSucceeded(
                adViewWrapper,
                extraJson = null,
                adRevenueInfo = revenueInfo
            )

            appLovinSdk.clearCustomTargeting()

            // The APS bid value, extracted from apsBid, is passed to verifyPriceFloors along with
            // the ANA bid.
            val bidValue = apsUtils.extractApsBidValue(apsBid, DtbAdSizeFactory(this@AdLoaderAppLovin))
            ad.verifyPriceFloors(anaBid, adUnit, analytics, logger, bidValue)

            analytics.trackLoadedEvent(ad, anaBid, adUnit, adServer.toString())
            analytics.trackApsBidWonEvent(ad, anaBid, adUnit, adServer.toString())

            // Auto refresh is stopped, so the view does not reload on its own after this load.
            appLovinAdView.stopAutoRefresh()
        }
    }

    companion object {
        private const val LOG_TAG = "AdLoaderAppLovin"

        internal const val IS_ADAPTIVE_KEY = "adaptive_banner"
        internal const val IS_ADAPTIVE_DEFAULT_VALUE = "true"

        internal const val DISABLE_PRE_CACHE_KEY = "disable_precache"
        internal const val DISABLE_PRE_CACHE_DEFAULT_VALUE = "true"

        internal const val CONTENT_URL_KEY = "content_url"
        internal const val GOOGLE_CONTENT_URL_KEY = "google_content_url"
        internal const val GOOGLE_MULTI_CONTENT_URLS_KEY = "google_neighbouring_content_url_strings"

        internal const val DISABLE_RETRIES_KEY = "disable_auto_retry_ad_formats"

        /**
         * This is the starting delay for waiting on SDK initialization; each retry doubles it.
         */
        internal const val LOAD_RETRY_DELAY_MS = 200L

        /**
         * The companion has no instance, so the loader is passed in to reach its analytics and
         * adUnit.
         */
        private fun trackCreativeId(adLoaderAppLovin: AdLoaderAppLovin, creativeId: String, appLovinAd: MaxAd) {
            BrireNoLog.v(LOG_TAG, "Creative ID: $creativeId, from ad: ${appLovinAd.creativeId}")
            adLoaderAppLovin.analytics.trackAppLovinCreativeIdReceived(creativeId,
                appLovinAd,
                adLoaderAppLovin.adUnit
            )
        }
    }
}

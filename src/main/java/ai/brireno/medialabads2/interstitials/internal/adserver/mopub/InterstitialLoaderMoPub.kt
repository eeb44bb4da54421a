/*
 * Loads and shows interstitial ads through the MoPub SDK for the shared InterstitialLoader base.
 * initialize must run first: it injects dependencies, starts the SDK through MoPubWrapper,
 * attaches the listener and sets initialized. loadAd stores the bids and stops if
 * handleDirectRender returns true; otherwise it builds keywords and local extras and calls load,
 * waiting 2000 ms first if the SDK is not ready yet. The listener passes MoPub callbacks to
 * interstitialLoaderListener and clears adRequestInProgress when a load succeeds or fails.
 */
package ai.brireno.medialabads2.interstitials.internal.adserver.mopub

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.banners.internal.adserver.mopub.MoPubWrapper
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader
import ai.brireno.medialabads2.util.KeywordHelper

import android.app.Activity
import android.location.Location

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.mopub.common.SdkConfiguration
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

import java.util.HashMap

import javax.inject.Inject

internal class InterstitialLoaderMoPub : InterstitialLoader() {

    @Inject
    internal lateinit var keywordHelper: KeywordHelper

    @Inject
    internal lateinit var moPubWrapper: MoPubWrapper

    @Inject
    internal lateinit var moPubInterstitial: MoPubInterstitial

    /**
     * Rebuilt on every request from the ad unit id and custom targeting before the bid targeting
     * is appended.
     */
    private var baseKeywords = ""

    companion object {
        private const val TAG = "InterstitialLoaderMoPub"
    }

    private val moPubInterstitialListener = object : MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
            logger.v(TAG, "onInterstitialClicked")
            interstitialLoaderListener.onInterstitialClicked()
        }

        override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
            logger.v(TAG, "onInterstitialDismissed")
            interstitialLoaderListener.onInterstitialDismissed()
        }

        override fun onInterstitialFailed(
            interstitial: MoPubInterstitial?,
            errorCode: MoPubErrorCode?
        ) {
            logger.v(TAG, "onInterstitialFailed")
            adRequestInProgress = false
            // A null error code is reported as -1. The keywords reported are the ones set on
            // moPubInterstitial by the latest request.
            interstitialLoaderListener.onLoadFailed(
                errorCode?.ordinal ?: -1,
                keywordHelper.getJsonObjectFromKeywords(moPubInterstitial.keywords)
            )
        }

        override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
            logger.v(TAG, "onInterstitialLoaded")
            adRequestInProgress = false
            interstitialLoaderListener.onLoadSucceeded(
                keywordHelper.getJsonObjectFromKeywords(moPubInterstitial.keywords)
            )
        }

        override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
            logger.v(TAG, "onInterstitialShown")
            interstitialLoaderListener.onInterstitialDisplayed()
        }
    }

    private fun sendMoPubAdRequest() {
        logger.v(TAG, "sendMoPubAdRequest")
        // Keywords are layered in a fixed order: the base keywords first, then ANA bid targeting,
        // then APS bid targeting.
        baseKeywords =
            keywordHelper.getBaseKeywords(adUnit.id, customTargeting)
        val richmediaKeywords =
            keywordHelper.appendAnaTargetingToKeywords(baseKeywords, anaBid)
        val allMoPubKeywords =
            keywordHelper.appendApsTargetingToKeywords(
                richmediaKeywords,
                apsBid
            )

        moPubInterstitial.keywords = allMoPubKeywords

        // The extras are filled only when an ANA bid exists. Otherwise a new empty map replaces
        // the previous one, so ids from an earlier bid are not sent again.
        val localExtras = HashMap<String, Any?>()
        anaBid?.let {
            localExtras["ml_component_id"] = componentId
            localExtras["ml_bid_id"] = it.id
            localExtras["ml_ad_unit_id"] = adUnit.id
            localExtras["ml_ad_unit_name"] = adUnitName
        }
        moPubInterstitial.localExtras = localExtras

        // An overlapping request is only logged and tracked. The flag is set again and load still
        // runs.
        if (adRequestInProgress) {
            logger.e(TAG, "ad request already in progress")
            trackEvent("Ad Server Request Overlap")
        }

        adRequestInProgress = true
        moPubInterstitial.load()
    }

    override fun destroy() {
        super.destroy()
        // The injected fields are lateinit, so touching moPubInterstitial before initialize would
        // throw.
        if (initialized) {
            moPubInterstitial.destroy()
        }
    }

    override fun initialize(
        component: InterstitialComponent,
        interstitialLoaderListener: InterstitialLoaderListener
    ) {
        // Injection must come first because the lateinit fields are read below.
        component.inject(this)
        super.initialize(component, interstitialLoaderListener)

        // The ad unit's adServerId is the id passed to the SDK configuration.
        val configuration = SdkConfiguration.Builder(adUnit.adServerId)
            .withLogLevel(MoPubLog.LogLevel.INFO)
            .build()
        moPubWrapper.initializeSdk(activity, configuration, null)

        moPubInterstitial.interstitialAdListener = moPubInterstitialListener
        // User data keywords are set once here and kept apart from the per-request keywords set in
        // sendMoPubAdRequest.
        moPubInterstitial.setUserDataKeywords(keywordHelper.getUserDataKeywords(user))
        initialized = true
    }

    override fun loadAd(anaBid: AnaBid?, apsBid: DTBAdResponse?, apsError: AdError?, location: Location?) {
        // Once destroyed, the loader ignores every later load call.
        if (destroyed) {
            logger.d(TAG, "Skipping load ad - destroyed")
            return
        }
        logger.v(TAG, "loadAd")

        this.location = location
        this.anaBid = anaBid
        this.apsBid = apsBid

        // When this returns true, the bid is handled without a MoPub request.
        if (handleDirectRender(anaBid)) return

        if (moPubWrapper.isSdkInitialized) {
            sendMoPubAdRequest()
        } else {
            logger.d(TAG, "MoPub not initialized yet. Delaying ad request.")
            // The delayed call sends the request without checking again whether the SDK is
            // initialized or the loader is destroyed.
            handler.postDelayed({
                logger.v(TAG, "Sending delayed mopub request")
                sendMoPubAdRequest()
            }, 2000)
        }
    }

    /**
     * Lifecycle events reach MoPubWrapper only after initialize, because before that the wrapper
     * field is not set.
     */
    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        if (initialized) moPubWrapper.onDestroy(activity)
    }

    override fun onPause(activity: Activity) {
        super.onPause(activity)
        if (initialized) moPubWrapper.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        if (initialized) moPubWrapper.onResume(activity)
    }

    override fun onStart(activity: Activity) {
        if (initialized) moPubWrapper.onStart(activity)
    }

    override fun onStop(activity: Activity) {
        if (initialized) moPubWrapper.onStop(activity)
    }

    override fun setAdServer() {
        adServer = AdServer.MOPUB
    }

    override fun showAd() {
        // A null anaBid, or one without directRender, falls through to the MoPub interstitial.
        if (anaBid?.directRender == true)
            anaInterstitial.show()
        else
            moPubInterstitial.show()
    }
}

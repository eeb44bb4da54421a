/*
 * Loads and shows interstitial ads through the MoPub SDK, with a direct-render path for bids that
 * ask for it. initialize injects the dependencies, starts the SDK through the wrapper and attaches
 * the listener. loadAd stores the bids and location, then either hands off to direct render or
 * builds keywords and local extras and calls load. If the SDK is not yet initialized, that request
 * is sent once after 2000 ms. The listener clears adRequestInProgress and reports results with the
 * keywords parsed to JSON, and lifecycle calls reach the wrapper only once initialize has set
 * initialized.
 */
package ai.brireno.medialabads2.interstitials.internal.mediation.mopub

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.banners.internal.mediation.mopub.KeywordHelper
import ai.brireno.medialabads2.banners.internal.mediation.mopub.MoPubWrapper
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader

import android.app.Activity
import android.location.Location

import com.amazon.device.ads.DTBAdResponse
import com.mopub.common.SdkConfiguration
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

import java.util.HashMap

import javax.inject.Inject

class InterstitialLoaderMoPub : InterstitialLoader() {
    @Inject
    internal lateinit var keywordHelper: KeywordHelper
    @Inject
    internal lateinit var moPubInterstitial: MoPubInterstitial
    @Inject
    internal lateinit var moPubWrapper: MoPubWrapper

    /**
     * Recomputed on every request in sendMoPubAdRequest; bid targeting is appended to a copy, so
     * it never accumulates here.
     */
    private var baseKeywords = ""

    internal override fun setAdServer() {
        setAdServer(AdServer.MOPUB)
    }

    /**
     * Extras are filled only when anaBid is non-null; with no bid an empty map is still set,
     * replacing extras left from an earlier request.
     */
    private fun addAnaLocalExtrasToMoPubView() {
        val extras: MutableMap<String, Any?> = HashMap()
        val bid = anaBid
        if (bid != null) {
            extras["ml_component_id"] = componentId
            extras["ml_bid_id"] = bid.id
            extras["ml_ad_unit_id"] = adUnit.id
            extras["ml_ad_unit_name"] = adUnitName
        }
        moPubInterstitial.setLocalExtras(extras)
    }

    /**
     * Appends base, then Ana, then APS targeting, and assigns the whole string, so keywords from a
     * previous bid do not carry over.
     */
    private fun addCustomTargetingToMoPubView() {
        var keywords = baseKeywords
        keywords = keywordHelper.appendAnaTargetingToKeywords(keywords, anaBid)
        keywords = keywordHelper.appendApsTargetingToKeywords(keywords, apsBid)
        moPubInterstitial.keywords = keywords
    }

    /**
     * Keywords must be set before load, because the listener callbacks read them back from
     * moPubInterstitial.
     */
    private fun sendMoPubAdRequest() {
        logger.v(TAG, "sendMoPubAdRequest")
        baseKeywords = keywordHelper.getBaseKeywords(adUnit.id, customTargeting)
        addCustomTargetingToMoPubView()
        addAnaLocalExtrasToMoPubView()

        // An overlapping request is only logged and tracked, not blocked; the new load still runs.
        if (adRequestInProgress) {
            logger.e(TAG, "ad request already in progress")
            trackEvent("Mediation Ad Attempt Overlap")
        }
        adRequestInProgress = true
        moPubInterstitial.load()
    }

    override fun initialize(
        component: InterstitialComponent,
        interstitialLoaderListener: InterstitialLoaderListener
    ) {
        // Injection comes first so the lateinit fields are assigned before the lines below read
        // them; reading one earlier would throw UninitializedPropertyAccessException.
        component.inject(this)
        super.initialize(component, interstitialLoaderListener)

        val config = SdkConfiguration.Builder(adUnit.id)
            .withLogLevel(MoPubLog.LogLevel.INFO)
            .build()

        moPubWrapper.initializeSdk(activity, config, null)

        moPubInterstitial.interstitialAdListener = moPubInterstitialListener
        // User data keywords are set once here, not per request.
        moPubInterstitial.setUserDataKeywords(keywordHelper.getUserDataKeywords(user))

        initialized = true
    }

    internal override fun loadAd(anaBid: AnaBid?, apsBid: DTBAdResponse?, location: Location?) {
        if (destroyed) {
            logger.d(TAG, "Skipping load ad - destroyed")
            return
        }

        logger.v(TAG, "loadAd")
        this.location = location
        this.anaBid = anaBid
        this.apsBid = apsBid
        // When handleDirectRender returns true, no MoPub request is made for this bid.
        if (handleDirectRender(anaBid))
            return

        if (moPubWrapper.isSdkInitialized) {
            sendMoPubAdRequest()
        } else {
            logger.d(TAG, "MoPub not initialized yet. Delaying ad request.")

            // A single delayed attempt is scheduled on the handler; it does not recheck the SDK
            // state before sending.
            handler.postDelayed({
                logger.v(TAG, "Sending delayed mopub request")
                sendMoPubAdRequest()
            }, 2000)
        }
    }

    private val moPubInterstitialListener = object : MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
            logger.v(TAG, "onInterstitialLoaded")
            adRequestInProgress = false
            // Keywords are read from the interstitial at callback time, so they reflect the most
            // recent request.
            interstitialLoaderListener.onLoadSucceeded(
                keywordHelper.getJsonObjectFromKeywords(moPubInterstitial.keywords)
            )
        }

        override fun onInterstitialFailed(
            interstitial: MoPubInterstitial?,
            errorCode: MoPubErrorCode?
        ) {
            logger.v(TAG, "onInterstitialFailed")
            adRequestInProgress = false

            // A null error code is reported as -1; otherwise the enum ordinal is passed, e.g. the
            // first constant gives 0.
            interstitialLoaderListener.onLoadFailed(
                errorCode?.ordinal ?: -1,
                keywordHelper.getJsonObjectFromKeywords(moPubInterstitial.keywords)
            )
        }

        override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
            logger.v(TAG, "onInterstitialShown")
            interstitialLoaderListener.onInterstitialDisplayed()
        }

        override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
            logger.v(TAG, "onInterstitialClicked")
            interstitialLoaderListener.onInterstitialClicked()
        }

        override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
            logger.v(TAG, "onInterstitialDismissed")

            interstitialLoaderListener.onInterstitialDismissed()
        }
    }

    internal override fun onPause(activity: Activity) {
        super.onPause(activity)
        if (initialized)
            moPubWrapper.onPause(activity)
    }

    internal override fun onResume(activity: Activity) {
        super.onResume(activity)
        if (initialized)
            moPubWrapper.onResume(activity)
    }

    internal override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        if (initialized)
            moPubWrapper.onDestroy(activity)
    }

    /**
     * Unlike pause, resume and destroy, onStart and onStop do not call the superclass.
     */
    internal override fun onStart(activity: Activity) {
        if (initialized)
            moPubWrapper.onStart(activity)
    }

    internal override fun onStop(activity: Activity) {
        if (initialized)
            moPubWrapper.onStop(activity)
    }

    internal override fun destroy() {
        super.destroy()
        if (initialized)
            moPubInterstitial.destroy()
    }

    /**
     * Only directRender == true uses anaInterstitial; a null bid or false falls through to MoPub.
     */
    override fun showAd() {
        if (anaBid?.directRender == true) {
            anaInterstitial.show()
        } else {
            moPubInterstitial.show()
        }
    }

    companion object {
        private const val TAG = "InterstitialLoaderMoPub"
    }
}

/*
 * Loads banner ads through MoPub mediation for the shared AdLoader base class. initialize injects
 * dependencies and starts the MoPub SDK. loadAd takes one of three paths: it hands back a view
 * that finished after a timeout, lets handleDirectRender take the bid, or builds a fresh MoPubView
 * from the provider. A fresh view gets base, ANA and APS keyword targeting plus local extras
 * before its load starts. The listener forwards results only for the current moPubView, and the
 * request flags shared with the base class decide which path loadAd takes.
 */
package ai.brireno.medialabads2.banners.internal.mediation.mopub

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.banners.internal.AdLoader
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.BannerComponent

import android.content.MutableContextWrapper
import android.graphics.Color
import android.location.Location

import com.amazon.device.ads.DTBAdResponse
import com.mopub.common.SdkConfiguration
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

import java.util.HashMap

import javax.inject.Inject
import javax.inject.Provider

class AdLoaderMoPub : AdLoader() {
    /**
     * Recomputed on each request in sendMoPubAdRequest; addCustomTargetingToMoPubView appends ANA
     * and APS targeting to it.
     */
    private var baseKeywords = ""

    @Inject
    internal lateinit var keywordHelper: KeywordHelper

    /**
     * Replaced on every request, so it always points at the newest view.
     */
    private lateinit var moPubView: MoPubView

    @Inject
    internal lateinit var moPubViewProvider: Provider<MoPubView>

    @Inject
    internal lateinit var moPubWrapper: MoPubWrapper

    private val moPubBannerAdListener = object : MoPubView.BannerAdListener {
        override fun onBannerLoaded(banner: MoPubView) {
            // A newer request reassigns moPubView, so callbacks from a replaced view fail this
            // check and are only reported to analytics, never passed on as results.
            if (banner == moPubView) {
                logger.v(TAG, "onBannerLoaded - " + banner.hashCode())
                mediationBannerLoaded(
                    MoPubViewWrapper(banner),
                    keywordHelper.getJsonObjectFromKeywords(banner.keywords)
                )
            } else {
                logger.e(
                    TAG,
                    "onBannerLoaded called with unexpected view - " + banner.hashCode()
                )
                analytics.track(
                    "Unexpected MoPubView",
                    adUnit.id,
                    rendered = true.toString()
                )
            }
        }

        override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode?) {
            if (banner == moPubView) {
                logger.v(TAG, "onBannerFailed - " + banner.hashCode())
                // A null error code is sent as -1; otherwise the enum ordinal is used.
                mediationBannerFailed(
                    errorCode?.ordinal ?: -1,
                    keywordHelper.getJsonObjectFromKeywords(banner.keywords)
                )
            } else {
                logger.e(
                    TAG,
                    "onBannerFailed called with unexpected view - " + banner.hashCode()
                )
                analytics.track(
                    "Unexpected MoPubView",
                    adUnit.id,
                    rendered = false.toString()
                )
            }
            // Runs in both branches, so a failed view is destroyed whether it is current or stale.
            banner.destroy()
        }

        override fun onBannerExpanded(banner: MoPubView?) {}
        override fun onBannerClicked(banner: MoPubView?) {}
        override fun onBannerCollapsed(banner: MoPubView?) {}
    }

    override fun destroy() {
        super.destroy()
        // destroy can run before any request has assigned a view, so the lateinit field is checked
        // first.
        if (this::moPubView.isInitialized) {
            moPubView.destroy()
        }
    }

    override fun initialize(
        component: BannerComponent,
        adViewId: String,
        adLoaderListener: AdLoaderListener
    ) {
        component.inject(this)
        super.initialize(component, adViewId, adLoaderListener)

        val builder = SdkConfiguration.Builder(adUnit.id).withLogLevel(MoPubLog.LogLevel.INFO)
        // Uses adUnit.id, which is read only after super.initialize has run.
        moPubWrapper.initializeSdk(context, builder.build(), null)
    }

    override fun setAdServer() {
        setAdServer(AdServer.MOPUB)
    }

    override fun loadAd(anaBid: AnaBid?, apsBid: DTBAdResponse?, location: Location?) {
        // A destroyed loader ignores further load calls.
        if (destroyed) return

        logger.v(TAG, "loadAd")

        this.location = location

        // When this flag is set, the view from the previous request is delivered as is, with no
        // new MoPub request, and the in-progress flag is cleared.
        if (adLoadedAfterTimeout) {
            logger.d(TAG, "Returning ad that loaded after timeout")
            val adViewWrapper = MoPubViewWrapper(moPubView)
            adLoaderListener?.onAdLoaded(
                adViewWrapper,
                keywordHelper.getJsonObjectFromKeywords(moPubView.keywords)
            )
            trackEvent("Mediation Ad Rendered After Timeout")
            adRequestInProgress = false
        } else {
            this.anaBid = anaBid
            this.apsBid = apsBid

            // A true result means the bid was handled without MoPub, so no MoPub request is sent.
            if (!handleDirectRender(anaBid)) {
                if (moPubWrapper.isSdkInitialized) {
                    sendMoPubAdRequest()
                } else {
                    logger.d(
                        TAG,
                        "MoPub not initialized yet. Delaying ad request."
                    )
                    // Retries once after SDK_INIT_DELAY_MILLIS (2000 ms). The delayed call does
                    // not check isSdkInitialized again.
                    handler.postDelayed(object: Runnable{
                        override fun run() {
                            logger.v(TAG, "Sending delayed mopub request")
                            sendMoPubAdRequest()
                        }
                    }, SDK_INIT_DELAY_MILLIS)
                }
            }
        }

        // Reset the adRequestTimedOut cached state
        adRequestTimedOut = false
        // Both flags are cleared after either branch, so the next loadAd starts a fresh request.
        adLoadedAfterTimeout = false
    }

    private fun sendMoPubAdRequest() {
        logger.v(TAG, "sendMoPubAdRequest")
        // An unfinished request is abandoned by destroying its view. Because moPubView is
        // reassigned below, any late callback from the old view fails the listener's identity
        // check.
        if (adRequestInProgress) {
            logger.e(
                TAG,
                "Ad request was in progress. Destroying old view - " + moPubView.hashCode() + ' '
            )

            moPubView.destroy()

            trackEvent("Mediation Ad Attempt Overlap")
        }

        adRequestInProgress = true
        baseKeywords = keywordHelper.getBaseKeywords(adUnit.id, customTargeting)

        moPubView = moPubViewProvider.get()
        // The context is unwrapped only for the log line below.
        val wrapper = moPubView.context as? MutableContextWrapper
        val moPubViewContext = wrapper?.baseContext ?: moPubView.context
        logger.v(TAG, "moPubView: $moPubView - context: $moPubViewContext")
        with(moPubView) {
            setAdUnitId(adUnit.id)
            bannerAdListener = moPubBannerAdListener
            layoutParams = createLayoutParams()
            setBackgroundColor(Color.TRANSPARENT)
            // Refreshes are left to this loader's own loadAd calls.
            autorefreshEnabled = false

            // Set the user data keywords
            setUserDataKeywords(keywordHelper.getUserDataKeywords(user))

            // Set the base keyword targeting
            keywords = baseKeywords

            // Add the custom targeting
            addCustomTargetingToMoPubView()

            // Add any extra ANA info
            addAnaLocalExtrasToMoPubView()
        }

        // Start the ad request timeout when there is an ANA bid
        adUnit.adServerTimeoutMilliseconds?.let { timeout ->
            if (timeout > 0 && anaBid != null) {
                // A timeout is scheduled only for a positive value with an ANA bid. For example, a
                // timeout of 0, or any value with a null anaBid, schedules nothing.
                handler.postDelayed(timeoutHandler, timeout.toLong())
            }
        }

        logger.v(TAG, "Loading ad for new view - " + moPubView.hashCode())
        moPubView.loadAd()
    }

    private fun addCustomTargetingToMoPubView() {
        // The order is base keywords, then ANA targeting, then APS targeting. The result
        // overwrites the plain base keywords set just before.
        var baseKeywordsWithAnaTargeting =
            keywordHelper.appendAnaTargetingToKeywords(baseKeywords, anaBid)
        baseKeywordsWithAnaTargeting =
            keywordHelper.appendApsTargetingToKeywords(baseKeywordsWithAnaTargeting, apsBid)
        moPubView.keywords = baseKeywordsWithAnaTargeting
    }

    private fun addAnaLocalExtrasToMoPubView() {
        val localExtras: MutableMap<String, String> = HashMap()
        // Without an ANA bid, the map stays empty and an empty map is still set on the view.
        anaBid?.let {
            localExtras["ml_component_id"] = componentId
            localExtras["ml_bid_id"] = it.id
            localExtras["ml_ad_unit_id"] = adUnit.id
            localExtras["ml_ad_unit_name"] = adUnitName
            // The ad size is converted from dp to pixels with the loader's context.
            localExtras["ml_width_px"] =
                util.getPixelsFromDips(context, adSize.widthDp).toString()
            localExtras["ml_height_px"] =
                util.getPixelsFromDips(context, adSize.heightDp).toString()
            localExtras["ml_dev_data_id"] = adViewId
        }
        moPubView.localExtras = localExtras
    }

    companion object {
        private const val TAG = "AdLoaderMoPub"

        /**
         * The wait in milliseconds before one delayed retry when the SDK is not yet initialized.
         */
        const val SDK_INIT_DELAY_MILLIS = 2000L
    }
}

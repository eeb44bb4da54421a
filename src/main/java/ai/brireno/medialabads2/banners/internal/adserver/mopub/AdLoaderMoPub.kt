/*
 * Loads banner ads through the MoPub SDK for one ad view, adding optional ANA and APS bid data to
 * keyword targeting and local extras on a freshly provided MoPubView. initialize injects
 * dependencies and starts SDK initialization. loadAd then either returns a view that finished
 * loading after an earlier timeout, lets handleDirectRender take the bid, or sends a MoPub
 * request. Results come back through one banner listener that acts only on the current moPubView;
 * the request and timeout flags it relies on are inherited from AdLoader.
 */
package ai.brireno.medialabads2.banners.internal.adserver.mopub

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.banners.internal.AdLoader
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.util.KeywordHelper
import android.content.MutableContextWrapper
import android.graphics.Color
import android.location.Location
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.mopub.common.SdkConfiguration
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import javax.inject.Inject
import javax.inject.Provider

private const val TAG = "AdLoaderMoPub"

internal class AdLoaderMoPub: AdLoader() {

    companion object {
        /**
         * Used for a single retry: the delayed request is sent after this wait whether or not the
         * SDK has finished initializing by then.
         */
        const val SDK_INIT_DELAY_MILLIS = 2000L
    }

    @Inject
    internal lateinit var moPubWrapper: MoPubWrapper

    @Inject
    internal lateinit var moPubViewProvider: Provider<MoPubView>

    @Inject
    internal lateinit var keywordHelper: KeywordHelper

    private var keywords: String = ""
    /**
     * Replaced by a new provider instance on every request, so earlier views are no longer
     * reachable through this field.
     */
    private lateinit var moPubView: MoPubView

    override fun initialize(
        component: BannerComponent,
        adViewId: String,
        adLoaderListener: AdLoaderListener
    ) {
        component.inject(this)
        super.initialize(component, adViewId, adLoaderListener)

        val sdkConfiguration = SdkConfiguration.Builder(adUnit.adServerId)
            .withLogLevel(MoPubLog.LogLevel.INFO)
            .build()

        // No completion listener is passed; loadAd instead checks isSdkInitialized at request
        // time.
        moPubWrapper.initializeSdk(context, sdkConfiguration, null)
    }

    override fun loadAd(anaBid: AnaBid?, apsBid: DTBAdResponse?, apsError: AdError?, location: Location?) {
        if (destroyed) {
            return
        }

        logger.v(TAG, "loadAd")
        this.location = location

        // The current moPubView loaded after its request had timed out, so it is delivered as is,
        // with its keywords as JSON, instead of sending a new request.
        if (adLoadedAfterTimeout) {
            logger.d(TAG, "Returning ad that loaded after timeout")
            adLoaderListener?.onAdLoaded(MoPubViewWrapper(moPubView), keywordHelper.getJsonObjectFromKeywords(moPubView.keywords))
            trackEvent("Ad Server Ad Rendered After Timeout")
            adServerRequestInProgress = false
        } else {
            this.anaBid = anaBid
            this.apsBid = apsBid

            // A true result means the ANA bid was handled without any MoPub request.
            if (!handleDirectRender(anaBid)) {
                if (moPubWrapper.isSdkInitialized()) {
                    sendMoPubAdRequest()
                } else {
                    logger.d(TAG, "MoPub not initialized yet. Delaying ad request.")
                    handler.postDelayed(object: Runnable {
                        override fun run() {
                            logger.v(TAG, "Sending delayed mopub request")
                            sendMoPubAdRequest()
                        }
                    }, SDK_INIT_DELAY_MILLIS)
                }
            }
        }

        // reset these values because we got a new ad request
        adRequestTimedOut = false
        // Cleared only after the branch above has read adLoadedAfterTimeout, so a late ad is
        // handed out at most once.
        adLoadedAfterTimeout = false
    }

    override fun destroy() {
        super.destroy()

        // destroy may run before any request created the view, and reading an uninitialized
        // lateinit property would throw.
        if (::moPubView.isInitialized) {
            moPubView.destroy()
        }
    }

    private fun sendMoPubAdRequest() {
        logger.v(TAG, "sendMoPubAdRequest")
        // An earlier request is still pending, so its view is destroyed before being replaced.
        if (adServerRequestInProgress) {
            logger.e(TAG, "Ad request was in progress. Destroying old view - ${moPubView.hashCode()} ")
            moPubView.destroy()
            trackEvent("Ad Server Request Overlap")
        }

        adServerRequestInProgress = true

        keywords = keywordHelper.getBaseKeywords(adUnit.id, customTargeting)

        moPubView = moPubViewProvider.get()

        // Unwraps a MutableContextWrapper only so the underlying context can be logged.
        val context = (moPubView.context as? MutableContextWrapper)?.baseContext ?: moPubView.context

        logger.v(TAG, "moPubView: $moPubView - context: $context")

        moPubView.setAdUnitId(adUnit.adServerId)
        moPubView.setBannerAdListener(moPubBannerAdListener)
        moPubView.layoutParams = createLayoutParams()
        moPubView.setBackgroundColor(Color.TRANSPARENT)
        // With autorefresh off, every new ad comes from an explicit loadAd call.
        moPubView.setAutorefreshEnabled(false)
        moPubView.setUserDataKeywords(keywordHelper.getUserDataKeywords(user))
        moPubView.keywords = keywords

        // ANA targeting is appended first, then APS targeting to that result, and the combined
        // string replaces the base keywords set just above.
        val keywordsWithAna = keywordHelper.appendAnaTargetingToKeywords(keywords, anaBid)
        val finalKeywords = keywordHelper.appendApsTargetingToKeywords(keywordsWithAna, apsBid)
        moPubView.keywords = finalKeywords

        val localExtras = HashMap<String, Any>()

        // Without an ANA bid the map stays empty but is still set, which replaces any extras on
        // the view.
        anaBid?.let {
            localExtras["ml_component_id"] = componentId
            localExtras["ml_bid_id"] = it.id
            localExtras["ml_ad_unit_id"] = adUnit.id
            localExtras["ml_ad_unit_name"] = adUnitName
            // Width and height are converted from dp to pixels with the loader's context, not the
            // view's.
            localExtras["ml_width_px"] = util.getPixelsFromDips(this.context, adSize.widthDp).toString()
            localExtras["ml_height_px"] = util.getPixelsFromDips(this.context, adSize.heightDp).toString()
            localExtras["ml_dev_data_id"] = adViewId
        }

        moPubView.setLocalExtras(localExtras)

        // A timeout is scheduled only for a positive value and an ANA bid, so null, 0 or no bid
        // means no timeout.
        adUnit.adServerTimeoutMilliseconds?.let {
            if (it.toLong() > 0 && anaBid != null) {
                handler.postDelayed(timeoutHandler, it.toLong())
            }
        }

        logger.v(TAG, "Loading ad for new view - ${moPubView.hashCode()}")
        moPubView.loadAd()
    }

    private val moPubBannerAdListener = object: MoPubView.BannerAdListener {
        override fun onBannerLoaded(banner: MoPubView) {
            // Callbacks from a view replaced by a newer request are only tracked, with "true"
            // marking a load and "false" a failure.
            if (banner == moPubView) {

                logger.v(TAG, "onBannerLoaded - ${banner.hashCode()}")

                adServerLoadSucceeded(MoPubViewWrapper(banner), keywordHelper.getJsonObjectFromKeywords(banner.keywords))
            } else {
                logger.e(TAG, "onBannerLoaded called with unexpected view - ${banner.hashCode()}")
                analytics.track("Unexpected Ad View", adUnit.id, null, null, null, true.toString())
            }
        }

        override fun onBannerFailed(
            banner: MoPubView,
            errorCode: MoPubErrorCode?
        ) {
            if (banner == moPubView) {

                logger.v(TAG, "onBannerFailed - ${banner.hashCode()}")

                // The error enum's ordinal is reported as the numeric code, and a null code
                // becomes -1.
                adServerLoadFailed(errorCode?.ordinal ?: -1, keywordHelper.getJsonObjectFromKeywords(banner.keywords))
            } else {
                logger.e(TAG, "onBannerFailed called with unexpected view - ${banner.hashCode()}")
                analytics.track("Unexpected Ad View", adUnit.id, null, null, null, false.toString())
            }
            // Every failed banner is destroyed, whether it was the current view or an older one.
            banner.destroy()
        }

        override fun onBannerCollapsed(banner: MoPubView?) {}

        override fun onBannerExpanded(banner: MoPubView?) {}

        override fun onBannerClicked(banner: MoPubView?) {}
    }

    override fun setAdServer() {
        adServer = AdServer.MOPUB
    }
}

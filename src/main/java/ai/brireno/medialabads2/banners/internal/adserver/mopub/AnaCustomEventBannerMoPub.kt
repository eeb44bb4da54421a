/*
 * Serves a previously won ANA bid as a MoPub banner. load reads the component ID, bid ID,
 * developer-data ID and pixel size from the ad data extras. It injects dependencies from the
 * matching banner component, then consumes the active bid and builds an AnaAdController for it.
 * show stores the interaction listener, getAdView exposes the controller's view, and onInvalidate
 * destroys the controller. Click, expand and collapse callbacks from the controller are forwarded
 * to that listener, and every load failure goes through handleLoadFailure.
 */
package ai.brireno.medialabads2.banners.internal.adserver.mopub

import ai.brireno.medialabads2.ana.AnaAdController
import ai.brireno.medialabads2.ana.AnaAdController.AnaAdControllerListener
import ai.brireno.medialabads2.ana.AnaAdControllerFactory
import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.ana.AnaErrorCode
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData.AdSource
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData.AdViewDeveloperData
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.util.BrireNoLog

import android.content.Context
import android.view.View

import com.mopub.mobileads.AdData
import com.mopub.mobileads.AdLifecycleListener.InlineInteractionListener
import com.mopub.mobileads.AdLifecycleListener.InteractionListener
import com.mopub.mobileads.AdLifecycleListener.LoadListener
import com.mopub.mobileads.MoPubErrorCode

import javax.inject.Inject
import javax.inject.Named

internal class AnaCustomEventBannerMoPub: AnaAdControllerListener {

    @Inject
    lateinit var anaAdControllerFactory: AnaAdControllerFactory
    @Inject
    lateinit var anaBidManager: AnaBidManager
    @Inject
    lateinit var analytics: Analytics
    @Inject
    lateinit var adUnit: AdUnit
    @Inject @Named("ad_unit_name")
    lateinit var adUnitName: String
    /**
     * Assigned only when a bid is found in load; getAdView throws if called before that.
     */
    private lateinit var anaAdController: AnaAdController
    /**
     * Overwritten on each load with the lookup result, even when null, so a failure event never
     * carries the ID of an earlier bid.
     */
    private var currentBid: AnaBid? = null
    private var loadListener: LoadListener? = null
    /**
     * Set by show; clicks arriving before show are dropped.
     */
    private var interactionListener: InteractionListener? = null

    @Inject
    lateinit var developerData: BrireNoAdViewDeveloperData

    companion object {
        private const val TAG = "AnaCustomEventBanner"
    }

    /**
     * Any exception inside is caught and reported as an EXCEPTION failure, including a
     * NumberFormatException from a non-numeric size such as "abc".
     */
    fun load(context: Context, adData: AdData, loadListener: LoadListener) {
        try {
            this.loadListener = loadListener

            val extras = adData.extras

            BrireNoLog.v(TAG, "AnaCustomEventBannerMoPub called")

            val componentId = extras["ml_component_id"] as String?

            val bannerComponent = Dagger.bannerComponentMap[componentId]

            // Nothing has been injected yet, so handleLoadFailure reports this to MoPub but skips
            // analytics.
            if (bannerComponent == null) {
                return handleLoadFailure(AnaErrorCode.MISSING_BID_DATA, "No banner component received")
            }

            // Must run before any injected field is read below.
            bannerComponent.inject(this)

            val bidId = extras["ml_bid_id"] as String?

            val developerDataId: String? = extras["ml_dev_data_id"] as String?

            var developerData: AdViewDeveloperData? = null
            // The local shadows the injected registry, which is reached through
            // this.developerData. With a null or blank ID the local stays null, and the bid ID and
            // source are not recorded.
            if (!developerDataId.isNullOrBlank()) {
                developerData = this.developerData.getDevData(developerDataId)
            }

            // Sizes arrive as strings, so "320" becomes 320. A missing key gives null and fails
            // the check below.
            val widthPx = (extras["ml_width_px"] as String?)?.toInt()
            val heightPx = (extras["ml_height_px"] as String?)?.toInt()

            if (bidId == null || widthPx == null || heightPx == null) {
                return handleLoadFailure(AnaErrorCode.MISSING_BID_DATA, "Received null bid ID or dimensions")
            }

            BrireNoLog.v(TAG, "[${adUnitName}] - requestBannerAd for bid id: $bidId")

            val bid = anaBidManager.getActiveBid(bidId)
            currentBid = bid

            if (bid != null) {

                analytics.track("ANA Bid Won", adUnitId = adUnit.id, adNetwork = "MoPub", bidId = bidId, bidder = currentBid?.bidderName, bidderAdUnitId = currentBid?.placementId)
                anaBidManager.invalidateBid(bid.id)

                // Passing this as the listener routes controller events back through the overrides
                // below.
                anaAdController = anaAdControllerFactory.getAnaAdController(bid, isInterstitial = false, widthPx = widthPx, heightPx = heightPx, listener = this)

                anaAdController.initialize(bannerComponent)

                developerData?.let {
                    it.anaBidId = bidId
                }

                developerData?.let {
                    it.adSource = AdSource.ANA
                }

                // Success is reported right after initialize rather than from the controller's
                // onAdLoaded callback, which is empty here.
                loadListener.onAdLoaded()
            } else {
                handleLoadFailure(AnaErrorCode.BID_NOT_FOUND, "Failed to find winning bid.")
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            analytics.track("ANA Custom Event Exception", adUnit.id, throwable.message)
            handleLoadFailure(AnaErrorCode.EXCEPTION, throwable.message)
        }
    }

    /**
     * anaAdController is assigned only when a bid was found, so without one there is nothing to
     * destroy.
     */
    fun onInvalidate() {
        BrireNoLog.v(TAG, "onInvalidate")
        if (this::anaAdController.isInitialized) {
            anaAdController.onDestroy()
        }
    }

    fun show(interactionListener: InteractionListener) {
        this.interactionListener = interactionListener
    }

    fun getAdView(): View {
        return anaAdController.adView.getView()
    }

    fun getAdNetworkId(): String {
        return if (this::adUnit.isInitialized) adUnit.id else ""
    }

    /**
     * MoPub always receives INTERNAL_ERROR whatever errorCode is; the ANA code and message reach
     * only the log and analytics.
     */
    private fun handleLoadFailure(errorCode: AnaErrorCode, satMessage: String?) {
        BrireNoLog.e(TAG, "onAdFailedToLoad: $errorCode - $satMessage")
        BrireNoLog.e(TAG, "Calling CustomEventBannerListener.onBannerFailed")
        loadListener?.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR)

        // Analytics is only available once the banner component has injected this instance
        if (this::analytics.isInitialized) {
            analytics.track("ANA Custom Event Error", adUnit.id, errorCode,
                adNetwork = "ANA", bidId = currentBid?.id)
        }
    }

    override fun onAdLoaded() {
    }

    override fun onAdImpression() {
    }

    override fun onAdClicked() {
        interactionListener?.onAdClicked()
    }

    override fun onLeftApplication() {
    }


    /**
     * Expand and collapse reach MoPub only through the inline listener variant; with no listener
     * the event is dropped.
     */
    override fun onAdCollapsed() {
        (interactionListener as InlineInteractionListener?)?.onAdCollapsed()
    }

    override fun onAdExpanded() {
       (interactionListener as InlineInteractionListener?)?.onAdExpanded()
    }
}

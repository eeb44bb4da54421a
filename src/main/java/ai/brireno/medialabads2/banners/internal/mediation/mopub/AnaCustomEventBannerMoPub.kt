package ai.brireno.medialabads2.banners.internal.mediation.mopub

import ai.brireno.medialabads2.ana.AnaAdController
import ai.brireno.medialabads2.ana.AnaAdControllerFactory
import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.ana.AnaErrorCode
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.util.BrireNoLog

import android.content.Context
import android.view.View

import androidx.annotation.NonNull

import com.mopub.mobileads.AdData
import com.mopub.mobileads.AdLifecycleListener
import com.mopub.mobileads.MoPubErrorCode

import javax.inject.Inject
import javax.inject.Named

/**
 *  ANA MoPub Banner custom event, used to plug an ANA rendered ad
 *  in the MoPub mediation process.
 *
 *  The extras passed by MoPub carry the id of a BannerComponent registered in Dagger,
 *  the bid id, the ad dimensions and the developer data id.
 *  These parameters are interpreted by AnaCustomEventBannerMoPub to build the ad view.
 */
internal class AnaCustomEventBannerMoPub : AnaAdController.AnaAdControllerListener {

    companion object {
        private const val TAG = "AnaCustomEventBanner"
    }

    @Inject
    internal lateinit var adUnit : AdUnit

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    internal lateinit var developerData: BrireNoAdViewDeveloperData

    @Inject
    internal lateinit var anaAdControllerFactory: AnaAdControllerFactory

    @Inject
    internal lateinit var anaBidManager: AnaBidManager

    @Inject
    @Named("ad_unit_name")
    internal lateinit var adUnitName : String

    //Ana ad controller responsible for rendering the ad view
    private lateinit var anaAdController : AnaAdController

    //contains a reference to the ANA bid being processed.
    private var anaBid : AnaBid? = null

    //cache mopub's load listener
    private var loadListener: AdLifecycleListener.LoadListener? = null

    //cache mopub's interaction listener
    private var interactionListener : AdLifecycleListener.InteractionListener? = null

    //called when ad loading ends with a success
    override fun onAdLoaded() {
        //nothing to do
    }
    //called when an ad is clicked
    override fun onAdClicked() {
        //report the click to MoPub
        interactionListener?.onAdClicked()
    }
    //called when banner ad is impressed
    override fun onAdImpression() {
        //nothing to do
    }
    //called when ad has left application to open a web link or interact with third party app
    override fun onLeftApplication() {
        //nothing to do
    }

    //called when banner ad has been expanded
    override fun onAdExpanded() {
        //report the expansion to MoPub
        (interactionListener as? AdLifecycleListener.InlineInteractionListener)?.onAdExpanded()
    }
    //called when banner ad has been collapsed
    override fun onAdCollapsed() {
        //report the collapse to MoPub
        (interactionListener as? AdLifecycleListener.InlineInteractionListener)?.onAdCollapsed()
    }

    //unique Ad network id.
    fun getAdNetworkId() : String {
        // Returns an empty id when called before load() has injected the fields, rather than
        // throwing on an uninitialized lateinit.
        return if (this::adUnit.isInitialized) adUnit.id else ""
    }

    fun onInvalidate() {
        BrireNoLog.v(TAG, "onInvalidate")
        // anaAdController is only assigned once load() finds an active bid, so it is skipped if the
        // load failed or was never made.
        if (this::anaAdController.isInitialized) anaAdController.onDestroy()
    }

    /**
     * Called when MoPub makes a banner ad request.
     */
    fun load(@NonNull context: Context, @NonNull adData: AdData, @NonNull loadListener: AdLifecycleListener.LoadListener) {
        try {
            this.loadListener = loadListener
            //get the extras transmitted by MoPub
            val json = adData.extras;

            BrireNoLog.v(TAG, "AnaCustomEventBannerMoPub called")

            //get the component for the given id
            val componentId = json["ml_component_id"]
            // The component id must match a key already in Dagger.bannerComponentMap; a missing or
            // unknown id stops the load before any injection.
            val component = Dagger.bannerComponentMap[componentId]
            if (component == null) {
                // Nothing is injected yet at this point, so reportError skips analytics and only
                // notifies MoPub.
                reportError(AnaErrorCode.MISSING_BID_DATA, "No banner component received")
                return
            }
            //inject
            component.inject(this)
            //get the other extras
            val bidId = json["ml_bid_id"] as? String
            val adViewDeveloperDataId = json["ml_dev_data_id"] as? String
            val adViewDeveloperData = if (adViewDeveloperDataId.isNullOrBlank()) null else
                developerData.getDevData(adViewDeveloperDataId)
            // Dimensions arrive as strings; a non-numeric value throws NumberFormatException,
            // which the catch below reports as EXCEPTION.
            val widthPx = (json["ml_width_px"] as? String)?.toInt()
            val heightPx = (json["ml_height_px"] as? String)?.toInt()

            //check the bid id and dimensions
            if (bidId == null || widthPx == null || heightPx == null) {
                // All three values are required to size the controller; an absent or non-string
                // value ends the load here.
                reportError(AnaErrorCode.MISSING_BID_DATA, "Received null bid ID or dimensions")
                return
            }

            BrireNoLog.v(TAG, "[${adUnitName}] - requestBannerAd for bid id: ${bidId}")
            //find the active bid for the given bid id :
            anaBid = anaBidManager.getActiveBid(bidId)

            // getActiveBid returns null for an unknown or inactive bid id, which falls through to
            // BID_NOT_FOUND.
            anaBid?.let { bid ->
                //ANA Bid Won
                analytics.track("ANA Bid Won",
                    adUnit.id,
                    AdNetwork = "MoPub",
                    BidId = bidId,
                    AdvertiserName = anaBid?.bidderName,
                    AdUnitName = anaBid?.placementId
                )

                // The bid is marked as won before rendering starts, so a later failure in the
                // controller still leaves it won.
                anaBidManager.invalidateBid(bid.id)

                //create the controller rendering the banner ad
                anaAdController = anaAdControllerFactory.getAnaAdController(
                    bid,
                    isInterstitial = false,
                    widthPx = widthPx,
                    heightPx = heightPx,
                    listener = this
                )
                // The controller is initialized with the same component that injected this object.
                anaAdController.initialize(component)

                // Developer data is optional; it is only tagged with the bid and the ANA source
                // when an id was passed and resolved.
                if (adViewDeveloperData != null) {
                    adViewDeveloperData.anaBidId = bidId
                    adViewDeveloperData.adSource = BrireNoAdViewDeveloperData.AdSource.ANA
                }

                //notify MoPub that the bid is loaded
                loadListener.onAdLoaded()
            } ?: reportError(AnaErrorCode.BID_NOT_FOUND, "Failed to find winning bid.")

        } catch (e: Throwable) {
            e.printStackTrace()
            // If the failure happened before injection, reading adUnit here throws from inside the
            // catch block.
            analytics.track("ANA Custom Event Exception",
                adUnit.id,
                e.message)
            // Every failure reaches MoPub as INTERNAL_ERROR; the AnaErrorCode only goes to the log
            // and to analytics.
            reportError(AnaErrorCode.EXCEPTION, e.message)
        }
    }

    fun show(interactionListener: AdLifecycleListener.InteractionListener) {
        // Clicks, expansions and collapses are forwarded only after MoPub has called show();
        // earlier events are dropped.
        this.interactionListener = interactionListener
    }

    /**
     * Dispatch the given error to MoPub listener + analytics
     */
    private fun reportError(code : AnaErrorCode, msg : String?) {
        BrireNoLog.e(TAG, "onAdFailedToLoad: ${code} - $msg")
        //inform MoPub
        BrireNoLog.e(TAG, "Calling CustomEventBannerListener.onBannerFailed")
        // A null listener means load() never stored one, so there is no one to notify.
        loadListener?.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR)

        //analytics
        if (this::analytics.isInitialized) {
            analytics.track("ANA Custom Event Error",
                adUnit.id,
                code,
                BidId = anaBid?.id,
                AdNetwork = "ANA")
        }
    }

    fun getAdView(): View {
        // Valid only after a successful load; otherwise the uninitialized controller throws.
        return anaAdController.adView.getView()
    }
}

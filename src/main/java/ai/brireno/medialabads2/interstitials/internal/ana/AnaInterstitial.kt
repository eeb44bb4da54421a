/*
 * Manages one ANA interstitial at a time. preRender injects dependencies, records the bid as won,
 * converts the bid size to pixels and creates an AnaAdController whose callbacks arrive in
 * controllerListener. When the controller reports a load, it is cached under the bid id and
 * isAdLoaded turns true. After that, show starts AnaInterstitialActivity with the bid id and sizes
 * as extras. A collapse or onDestroy tears the controller down and clears the bid, while onPause
 * and onResume pass through to the controller. preRender must run before show.
 */
package ai.brireno.medialabads2.interstitials.internal.ana

import ai.brireno.medialabads2.ana.AnaAdController
import ai.brireno.medialabads2.ana.AnaAdControllerFactory
import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.data.BidAction
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.di.RootActivityProvider
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.Util
import android.content.Intent
import android.view.ViewGroup
import javax.inject.Inject

private const val TAG = "AnaInterstitial"

internal class AnaInterstitial {

    @Inject
    internal lateinit var anaInterstitialCache: AnaInterstitialCache

    @Inject
    internal lateinit var logger: BrireNoAdUnitLog

    @Inject
    internal lateinit var util: Util

    @Inject
    internal lateinit var rootActivityProvider: RootActivityProvider

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    internal lateinit var adUnit: AdUnit

    @Inject
    internal lateinit var anaAdControllerFactory: AnaAdControllerFactory

    @Inject
    internal lateinit var anaBidManager: AnaBidManager

    /**
     * A non-null bid means an ad is active. preRender treats an existing one as an overlap, and
     * destroyAnaAdController clears it.
     */
    private var bid: AnaBid? = null
    /**
     * Turns true only when the controller reports a load while both bid and controller are still
     * set. preRender and destroyAnaAdController reset it, and show refuses to display until it is
     * true.
     */
    internal var isAdLoaded = false
    /**
     * Set by preRender and never reset, so a show after a dismissal passes this check and fails on
     * the missing bid instead.
     */
    private var preRendered = false
    /**
     * Width and height are in pixels, -1 when the bid gives no size, or MATCH_PARENT when either
     * one exceeds the screen; they go to the controller and to the activity extras.
     */
    private var width : Int = 0
    private var height : Int  = 0
    private var controller: AnaAdController? = null

    private var listener : AnaInterstitialListener? = null

    /**
     * pre-renders the ANA ad directly when the bid's action is [BidAction.RENDER]
     *
     * @param anaBid - the winning ANA [AnaBid] if it exists
     * @param listener - listener (may be any type of listener)
     *
     * @return true if the bid was rendered directly
     */
    internal fun handleDirectRender(anaBid: AnaBid?, listener: AnaInterstitialListener, interstitialComponent: InterstitialComponent) : Boolean {
        // A null bid or any other action returns false without touching state.
        return if (anaBid != null && anaBid.action == BidAction.RENDER) {
            preRender(anaBid, listener, interstitialComponent)
            logger.v(TAG, "handleDirectRender: true")
            true
        } else {
            false
        }
    }

    /**
     * inits an ANA Interstitial
     *
     * @param anaBid - a [BidAction.RENDER] ANA bid
     * @param listener - [AnaInterstitialListener] (this may be any type of listener)
     * @param interstitialComponent - activity's interstitialComponent
     *
     */
    internal fun preRender(anaBid: AnaBid, listener: AnaInterstitialListener, interstitialComponent:InterstitialComponent) {
        // Injection happens here, so every lateinit field used below and in show is set only after
        // a first preRender.
        interstitialComponent.inject(this)
        preRendered = true

        logger.v("AdLoader", "preRender - id: ${anaBid.id}")

        // A previous bid that was never destroyed is logged as an "Overlap" error, and its
        // controller is destroyed before the new bid replaces it.
        this.bid?.let {
            analytics.track(
                    eventType = "ANA Interstitial Err Preload",
                    anaAdUnitId = adUnit.id,
                    errorDescription = "Overlap",
                    bid = it.id
            )
            logger.e(TAG, "preRender - active ad already exists")
            controller?.onDestroy()
            controller = null
        }

        // Resetting the flag makes show wait for the new controller's onAdLoaded rather than a
        // stale one.
        isAdLoaded = false
        this.bid = anaBid
        this.listener = listener

        analytics.track(
                eventType = "ANA Bid Won",
                anaAdUnitId = adUnit.id,
                direction = "ANA",
                bid = anaBid.id,
                bidder = anaBid.bidderName,
                placement = anaBid.placementId
        )

        // The bid id is invalidated right after the win is tracked, before the ad has loaded.
        anaBidManager.invalidateBid(anaBid.id)

        val context = rootActivityProvider.activity
        width = anaBid.width?.let { util.getPixelsFromDips(context = context, dip = it.toInt()) }
                ?: -1
        height = anaBid.height?.let { util.getPixelsFromDips(context = context, dip = it.toInt()) }
                ?: -1
        // Either side alone triggers the fallback: if the width converts to 1200 px on a 1080 px
        // wide screen, both sides become MATCH_PARENT even if the height fits. A missing size of
        // -1 never exceeds the screen, so it stays -1.
        if (width > util.getScreenWidthPx(context) || height > util.getScreenHeightPx(context)) {
            logger.d(TAG, "Interstitial dimens exceeded screen dimens. Using MATCH_PARENT.")
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        // Passing controllerListener routes the controller's load, click and collapse events back
        // into this object.
        controller = anaAdControllerFactory.getAnaAdController(anaBid, true, width, height, controllerListener)

        controller?.initialize(interstitialComponent)
    }

    /**
     * if [this] is first preloaded, then the [AnaInterstitialActivity] is started and the ad is shown. Returns true
     * if ad is shown
     */
    internal fun show() : Boolean {
        return if (!preRendered) {
            // The static log is used because the injected logger is set only by preRender.
            BrireNoLog.e(TAG, "Must preload ad first")
            false
        } else {
            // A missing or blank bid id falls through to the "No bid" branch.
            bid?.id?.takeIf { it.isNotBlank() }?.let { bidId ->
                if (!isAdLoaded) {
                    logger.e("AnaInterstitial", "showAd called but ad not loaded")
                    analytics.track(
                            eventType = "ANA Interstitial Err Show Ad",
                            anaAdUnitId = adUnit.id,
                            errorDescription = "Not loaded",
                            bid = bidId
                    )
                    false
                } else {
                    val intent = Intent(rootActivityProvider.activity, AnaInterstitialActivity::class.java)
                    // The activity gets only identifiers and sizes; the controller itself stays in
                    // anaInterstitialCache under this same bid id.
                    intent.putExtra("ana_bid_id", bidId)
                    intent.putExtra("placement_id", bid?.placementId)
                    intent.putExtra("domain", bid?.bidderName)
                    intent.putExtra("ad_unit_id", adUnit.id)
                    intent.putExtra("width", width)
                    intent.putExtra("height", height)
                    rootActivityProvider.activity.startActivity(intent)
                    // Display is reported right after startActivity is called, not when the
                    // activity appears; the network name falls back to "assembly".
                    listener?.onAdDisplayed(bid?.bidderName ?: "assembly", bid?.id ?: null.toString())
                    true
                }
            } ?: run {
                logger.e("AnaInterstitial", "showAd called but bid not available")
                analytics.track(
                        eventType = "ANA Interstitial Err Show Ad",
                        anaAdUnitId = adUnit.id,
                        errorDescription = "No bid"
                )
                false
            }
        }
    }

    /**
     * destroys an existing ad controller and removes stored class objects
     */
    internal fun destroyAnaAdController() {
        // Leaves preRendered and listener as they are, so later callbacks and show calls still see
        // the old listener.
        isAdLoaded = false
        controller?.onDestroy()
        controller = null
        bid = null
    }

    /**
     * listens for events from the internal [AnaAdController], such as on preload and on ad clicked
     */
    private val controllerListener = object: AnaAdController.AnaAdControllerListener {
        /**
         * stores the loaded controller in [AnaInterstitialCache] and calls [AnaInterstitialListener.onAdLoaded]
         */
        override fun onAdLoaded() {
            // Copying the mutable properties into locals allows the null checks to smart-cast and
            // keeps both values fixed during this callback.
            val currentBid = bid
            val currentController = controller
            if (currentBid != null && currentController != null) {
                anaInterstitialCache.put(currentBid.id, currentController)
                isAdLoaded = true

                analytics.track(
                        eventType = "ANA Interstitial Preloaded",
                        anaAdUnitId = adUnit.id,
                        bid = currentBid.id,
                        bidder = currentBid.bidderName,
                        placement = currentBid.placementId
                )

                listener?.onAdLoaded()
            } else {
                // Reached when the ad finishes loading after destroyAnaAdController has cleared
                // the bid or controller.
                logger.e(TAG, "ANA interstitial preloaded but bid or controller not found")
                analytics.track(
                        eventType = "ANA Interstitial Err Preload",
                        anaAdUnitId = adUnit.id,
                        errorDescription = "Ad not found"
                )
                listener?.onAdLoadError()
            }
        }

        override fun onAdClicked() {
            listener?.onAdClicked()
        }

        override fun onAdImpression() {
            listener?.onAdImpression()
        }

        override fun onAdExpanded() {}

        /**
         * calls [AnaInterstitialListener.onAdDismissed] and calls [destroyAnaAdController]
         */
        override fun onAdCollapsed() {
            // The dismissal is reported before teardown, while the bid still exists; if the bid is
            // already gone, the id becomes the string "null".
            listener?.onAdDismissed(bid?.bidderName ?: "assembly", bid?.id.toString())
            destroyAnaAdController()
        }

        override fun onLeftApplication() {
            listener?.onLeftApplication()
        }
    }

    /**
     * calls [destroyAnaAdController]
     */
    internal fun onDestroy() {
        destroyAnaAdController()
    }

    /**
     * calls [AnaAdController.onPause]
     */
    internal fun onPause() {
        controller?.onPause()
    }

    /**
     * calls [AnaAdController.onResume]
     */
    internal fun onResume() {
        controller?.onResume()
    }

    /**
     * The two load callbacks are mutually exclusive results of one preRender: onAdLoaded when the
     * controller was cached, onAdLoadError when the bid or controller was missing.
     */
    interface AnaInterstitialListener {
        fun onAdClicked()
        fun onAdDismissed(networkName: String, creativeId: String)
        fun onAdDisplayed(networkName: String, creativeId: String)
        fun onAdImpression()
        fun onLeftApplication()
        fun onAdLoaded() // loaded from ANA
        fun onAdLoadError() // not loaded from ANA
    }
}

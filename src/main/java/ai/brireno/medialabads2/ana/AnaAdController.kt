/*
 * Shows one ANA bid's HTML creative in a WebView inside an ad container and reports its lifecycle
 * to listeners, tracking pixels, preference counters and analytics. After construction, initialize
 * must be called with an AdComponent: it injects the lateinit fields, builds the container and
 * WebView, connects MRAID and visibility tracking, and starts the load. Render completion can come
 * from the chrome client (progress 100) or the web view client (page finished); the rendered flag
 * makes completeRender act only once. The first attach of the container fires the impression;
 * attach opens the OM session if the ad is already rendered, and render opens it if the container
 * is already attached. onDestroy tears everything down once, guarded by destroyed, and updates
 * visibility counters kept in companion maps shared by all controllers and keyed by ad unit name.
 */
package ai.brireno.medialabads2.ana

import ai.brireno.medialabads2.AdUnitConfigManager
import ai.brireno.medialabads2.ana.mraid.MraidHelper
import ai.brireno.medialabads2.analytics.AdRevenueInfo
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.internal.BannerView
import ai.brireno.medialabads2.banners.internal.OmHelper
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.AdActivityProvider
import ai.brireno.medialabads2.di.AdComponent
import ai.brireno.medialabads2.di.AdaptiveConfig
import ai.brireno.medialabads2.maliciousadblockers.WhiteListedIntent
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import ai.brireno.medialabads2.util.BrireNoLog

import android.annotation.TargetApi
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.Pair
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewRenderProcess
import android.webkit.WebViewRenderProcessClient
import android.widget.FrameLayout

import com.google.gson.JsonObject

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import javax.inject.Inject
import javax.inject.Named

import kotlin.math.min
import kotlin.math.round

/**
 * The constructor only stores the bid, the pixel size and the optional listener. Every injected
 * lateinit field stays unset until initialize runs, and reading one of them earlier throws
 * UninitializedPropertyAccessException.
 */
internal class AnaAdController(
        anaBid: AnaBid,
        private val isInterstitial: Boolean,
        widthPx: Int,
        heightPx: Int,
        listener: AnaAdControllerListener? = null) {

    /**
     * Listeners are notified in the iteration order of the listeners set. In this class,
     * onAdLoaded comes once from completeRender, onAdImpression comes once from the first attach,
     * onLeftApplication follows each external open that succeeds, and onAdCollapsed comes from
     * closeAndDestroyInterstitial. The same set is also passed to mraidHelper.initialize.
     */
    interface AnaAdControllerListener {

        fun onAdLoaded()

        fun onAdClicked()

        fun onAdImpression()

        fun onLeftApplication()

        fun onAdExpanded()

        fun onAdCollapsed()
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    companion object {
        /**
         * Preference keys are this prefix plus the ad unit name. For unit "home" the key is
         * "ai.brireno.ana_imp_count_home".
         */
        const val KEY_ANA_IMP_COUNT = "ai.brireno.ana_imp_count_"
        /**
         * Uses the same prefix-plus-unit-name scheme as the impression key. It is written whenever
         * the visibility tracker reports the ad as viewed.
         */
        const val KEY_ANA_VIEW_COUNT = "ai.brireno.ana_view_count_"

        private const val TAG = "AnaAdController"

        // per ad unit name counters, shared by all controllers
        private val impressionCountMap = LinkedHashMap<String, Int>()
        /**
         * These counters live in the companion object, so they are shared by every controller in
         * the process. They start empty and have no locking. Each key is an ad unit name.
         */
        private val viewCountMap = LinkedHashMap<String, Int>()
        /**
         * This map and the three below count destroyed ads by their final visibility state.
         * calculateVisibilityMetrics picks which one to update; VIEWED has no map.
         */
        private val notShownCountMap = LinkedHashMap<String, Int>()
        private val offScreenCountMap = LinkedHashMap<String, Int>()
        private val obstructedCountMap = LinkedHashMap<String, Int>()
        private val visibleCountMap = LinkedHashMap<String, Int>()

//////////////////////////////////////////////////////////////////////////////////////////////////

        @JvmStatic
        private fun wrapCreativeHtml(creativeBody: String) = "<!DOCTYPE html><head></head><body>" +
                "<style>" +
                "body,html{margin:0;padding:0;}" +
                "</style>" +
                "<script>" +
                "var inFiF=inDapIF=true;" +
                "</script>" +
                creativeBody +
                "</script></body>"
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal val bid: AnaBid = anaBid

    /**
     * The width and height in pixels are used for the container's layout params, the WebView size
     * and the initialize log line.
     */
    private val width: Int = widthPx

    private val height: Int = heightPx

    /**
     * This set is handed to mraidHelper by reference, so adding to it later also reaches the
     * helper. onDestroy clears it through a posted runnable.
     */
    internal val listeners = mutableSetOf<AnaAdControllerListener>()

//////////////////////////////////////////////////////////////////////////////////////////////////

    @JvmSuppressWildcards
    internal fun addListener(listener: AnaAdControllerListener) {
        // Call this only after initialize, because mraidHelper is a lateinit injected there. A
        // listener passed to the constructor skips this path and reaches the helper only through
        // the shared set.
        listeners.add(listener)
        mraidHelper.addListener(listener)
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    init {
        // The constructor listener is added before injection, so it is already in the set when
        // mraidHelper.initialize receives the set.
        listener?.let {
            listeners.add(it)
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    @Inject
    internal lateinit var adActivityProvider: AdActivityProvider

    /**
     * initialize injects this tracker separately, after this controller has been injected, and
     * each TrackedView is injected again before it is added.
     */
    @Inject
    internal lateinit var adsVisibilityTracker: AdsVisibilityTracker

    @Inject
    internal lateinit var adUnit: AdUnit

    @Inject
    internal lateinit var adUnitConfigManager: AdUnitConfigManager

    /**
     * This name keys every companion counter map and is the suffix of both preference keys.
     */
    @Inject
    @Named("ad_unit_name")
    internal lateinit var adUnitName: String

    @Inject
    internal lateinit var adaptiveConfig: AdaptiveConfig

    /**
     * This is the view returned as adView. initialize sets its bid, layout, event listener and
     * attach listener, and onDestroy removes it from its parent.
     */
    @Inject
    internal lateinit var adViewContainer: AnaAdView

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    internal lateinit var anaWebViewFactory: AnaWebViewFactory

    @Inject
    internal lateinit var friendlyObstructions: ObservableWeakSet<View>

    /**
     * The main handler is used only to defer clearing the listeners in onDestroy.
     */
    @Inject
    @Named("main_handler")
    internal lateinit var handler: Handler

//////////////////////////////////////////////////////////////////////////////////////////////////

    @Inject
    internal lateinit var logger: BrireNoAdUnitLog

//////////////////////////////////////////////////////////////////////////////////////////////////

    @Inject
    internal lateinit var logging: BrireNoAdUnitLog

    /**
     * Custom close, listeners, MRAID URL commands, request interception and MRAID config updates
     * are all forwarded to this helper.
     */
    @Inject
    internal lateinit var mraidHelper: MraidHelper

    @Inject
    internal lateinit var omHelper: OmHelper

    /**
     * Receives every pixel list from fireTrackingPixels, together with the ad unit id and the bid.
     */
    @Inject
    internal lateinit var pixelHandler: PixelHandler

//////////////////////////////////////////////////////////////////////////////////////////////////

    @Inject
    internal lateinit var sharedPreferences: SharedPreferences

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal var allowRedirect: Boolean = false

    /**
     * The setter forwards the value to mraidHelper before storing it, so setting it before
     * initialize throws. Setting it to null in onDestroy also clears the helper's copy.
     */
    internal var customCloseListener: AnaAdCustomCloseListener? = null
        set(value) {
            mraidHelper.customCloseListener = value
            field = value
        }

    /**
     * Set once in onDestroy and never reset. It makes teardown happen only once and marks renders
     * that finish after teardown.
     */
    internal var destroyed: Boolean = false

    /**
     * Created in initialize with the current activity. It only observes touches that the container
     * intercepts.
     */
    private lateinit var gestureDetector: GestureDetector

    /**
     * Makes the impression pixels, the counter and onAdImpression fire only on the first attach,
     * even if the container is later reattached.
     */
    private var impressionFired: Boolean = false

    /**
     * Set only after startActivity succeeds in openUrlInNewActivity. didLeaveApplication combines
     * it with the MRAID helper's own flag.
     */
    private var leftApplication: Boolean = false

    /**
     * Set by the first completeRender. It decides whether attach and activity changes may create
     * an OM session.
     */
    private var rendered: Boolean = false

    internal var renderPending: Boolean = false

    /**
     * Non-null from the end of initialize until onDestroy. onDestroy reads its time in view and
     * visibility state before dropping it.
     */
    private var trackedView: AdsVisibilityTracker.TrackedView? = null
    /**
     * Registered with adActivityProvider in initialize and holds this controller.
     */
    private val activityObserver = ActivityChangeCallback(this)
    /**
     * One chrome client and one web view client are created per controller. The same instances are
     * set on the WebView and handed to mraidHelper.
     */
    private val webChromeClient = AnaWebChromeClient()
    private val webViewClient = AnaWebViewClient()

//////////////////////////////////////////////////////////////////////////////////////////////////

    private lateinit var creative: String
    /**
     * Set in initialize and used after destroy only by the OM callbacks.
     */
    internal lateinit var webView: AnaWebView

//////////////////////////////////////////////////////////////////////////////////////////////////

    val adRevenue: AdRevenueInfo
        get() {
            // Zero counts as a valid bid; only negative values are treated as missing.
            val hasBid = bid.value >= 0

            if (!hasBid) {
                // A missing bid is still reported, as zero revenue, after this error event.
                analytics.track(name = "Ad Server Revenue Error", adUnitId = adUnit.id)
            }

            return AdRevenueInfo(
                    source = AdRevenueInfo.Constants.ASSEMBLY_PLATFORM,
                    adUnitId = adUnit.id,
                    adUnitName = adUnitName,
                    placement = bid.placementId,
                    adServer = "ANA",
                    network = bid.bidderName,
                    revenue = if (hasBid) {
                        // Scales the integer bid value, so a value of 250_000 becomes 2.5.
                        bid.value.toDouble() / 100_000.0
                    } else {
                        0.0
                    },
                    currency = AdRevenueInfo.Constants.USD_CURRENCY)
        }

    internal val adView: BannerView
        get() = adViewContainer

    internal val useCustomClose: Boolean
        get() = mraidHelper.useCustomClose

    /**
     * The isInitialized check lets this be read before initialize without throwing.
     */
    internal val didLeaveApplication: Boolean
        get() = leftApplication || (this::mraidHelper.isInitialized && mraidHelper.didLeaveApplication)

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal fun closeAndDestroyInterstitial() {
        // Destroy runs first, but the listener clear inside it is only posted, so the collapse
        // notifications below still reach every listener.
        onDestroy()

        listeners.forEach {
            it.onAdCollapsed()
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal fun initialize(adComponent: AdComponent) {
        // The controller must be injected first, because the next line reads the injected tracker.
        adComponent.inject(this)
        adComponent.inject(adsVisibilityTracker)

        logger.v(TAG, "initialize for bid: ${bid.id} with size $width x $height")

        val gestureListener = AnaGestureListener(this@AnaAdController)

        // GestureDetector needs a Context, so this uses the current activity from the provider.
        gestureDetector = GestureDetector(adActivityProvider.activity, gestureListener)

        adActivityProvider.addObserver(activityObserver)

        adViewContainer.apply {
            this.bid = this@AnaAdController.bid

            // Sizes the container to the bid's pixel size and centres it inside its FrameLayout
            // parent.
            layoutParams = FrameLayout.LayoutParams(this@AnaAdController.width, this@AnaAdController.height).apply {
                gravity = Gravity.CENTER
            }

            eventListener = object : AnaAdView.EventListener {
                override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                    // Returning false means the container never consumes the touch, so the WebView
                    // still gets every event while the detector only observes it.
                    gestureDetector.onTouchEvent(ev)
                    return false
                }

                // Pause and resume from the container are forwarded to the controller, which skips
                // the WebView for interstitials.
                override fun onPause() {
                    logger.v(TAG, "onPause")
                    this@AnaAdController.onPause()
                }

                override fun onResume() {
                    logger.v(TAG, "onResume")
                    this@AnaAdController.onResume()
                }

                // Lets the container trigger the same guarded teardown as the controller's own
                // callers.
                override fun onDestroy() {
                    this@AnaAdController.onDestroy()
                }
            }

            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

                override fun onViewDetachedFromWindow(v: View) {}
                override fun onViewAttachedToWindow(v: View) {
                    // Attach can happen before or after rendering finishes, so only the OM part
                    // depends on rendered. The pixels and counters fire on the first attach either
                    // way.
                    if (!impressionFired) {

                        fireTrackingPixels(this@AnaAdController.bid.impressionPixels)

                        impressionFired = true

                        // If the ad has not rendered yet, completeRender opens the session later,
                        // because by then the container is attached.
                        if (rendered) {
                            omHelper.createAdSession(webView)
                            omHelper.signalImpression()
                        }

                        // For unit "home" this gives "ai.brireno.ana_view_count_" style keys, here
                        // "ai.brireno.ana_imp_count_home".
                        val impressionPrefKey = "$KEY_ANA_IMP_COUNT$adUnitName"
                        // The stored value is taken from the in-memory map, not read back from
                        // preferences. The first impression in this process therefore writes 1.
                        val impressions = (impressionCountMap[adUnitName] ?: 0) + 1

                        sharedPreferences.edit().putInt(impressionPrefKey, impressions).apply()

                        impressionCountMap[adUnitName] = impressions

                        // Listeners are notified after the counter is stored, so a listener
                        // reading the preference sees the new value.
                        listeners.forEach {
                            it.onAdImpression()
                        }
                    }
                }
            })
        }

        val myWebView = anaWebViewFactory.getAnaWebView(
                adActivityProvider.activity,
                webWidth = width,
                webHeight = height,
                true)

        myWebView.apply {
            setWebViewClient(this@AnaAdController.webViewClient)
            setWebChromeClient(this@AnaAdController.webChromeClient)
            // Copies the ad unit config's third-party cookie setting onto this WebView before any
            // content loads.
            acceptThirdPartyCookies = adUnitConfigManager.acceptThirdPartyCookies
        }

        webView = myWebView

        // WebViewRenderProcessClient exists only from API 29, so older devices get no responsive
        // or unresponsive events.
        if (Build.VERSION.SDK_INT >= 29) {
            val client = object : WebViewRenderProcessClient() {
                override fun onRenderProcessResponsive(view: WebView, renderer: WebViewRenderProcess?) {
                    trackAdEvent("ANA-d Render Process Responsive")
                    BrireNoLog.v(TAG, "onRenderProcessResponsive")
                }

                override fun onRenderProcessUnresponsive(view: WebView, renderer: WebViewRenderProcess?) {
                    trackAdEvent("ANA-d Render Process Unresponsive")
                    BrireNoLog.e(TAG, "onRenderProcessUnresponsive")
                }
            }
            myWebView.webViewRenderProcessClient = client
        }

        // The WebView is added to the container before mraidHelper.initialize, which receives
        // both.
        adViewContainer.addWebView(myWebView)

        // The helper gets the same client instances and the same mutable listeners set, not copies
        // made here.
        mraidHelper.initialize(
                adComponent = adComponent,
                bid = bid,
                anaAdView = adViewContainer,
                webView = myWebView,
                isInterstitial = isInterstitial,
                webChromeClient = webChromeClient,
                webViewClient = webViewClient,
                omHelper = omHelper,
                listeners = listeners)

        // The wrapped HTML is loaded with the configured base URL, so relative URLs in the
        // creative resolve against it; the history URL is null. The wrapped string is also kept in
        // creative.
        creative = myWebView.run {
            wrapCreativeHtml(bid.creative).also { creativeString ->
                loadDataWithBaseURL(
                        adUnitConfigManager.baseUrl,
                        creativeString,
                        "text/html",
                        "UTF-8",
                        null)
            }
        }

        // Runs when the tracker reports the ad as viewed. It fires the view pixels and bumps the
        // shared view counter, stored the same way as impressions.
        val viewListener = object : AdsVisibilityTracker.ViewableListener {
            override fun onViewed(v: View?) {
                logger.v(TAG, "onViewed!")

                fireTrackingPixels(bid.viewPixels)

                val viewPrefKey = "$KEY_ANA_VIEW_COUNT$adUnitName"
                val viewCount = (viewCountMap[adUnitName] ?: 0) + 1

                sharedPreferences.edit().putInt(viewPrefKey, viewCount).apply()

                viewCountMap[adUnitName] = viewCount
            }
        }

        // The tracker is injected into the new tracked view before it is added, and the reference
        // is kept so onDestroy can report and remove it.
        adsVisibilityTracker.TrackedView(myWebView, 0.5f, 1_000L, viewListener).also { tView ->
            adComponent.inject(tView)
            adsVisibilityTracker.addView(tView)
            trackedView = tView
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal fun onDestroy() {
        // Every call logs, but only the first call tears anything down; later calls just log
        // "Already destroyed".
        logger.v(TAG, "onDestroy")
        if (!destroyed) {
            destroyed = true
            (adViewContainer.parent as? ViewGroup)?.removeView(adViewContainer)

            // The time in view is reported before the view leaves the tracker, and the visibility
            // metrics are read before largestObstruction is cleared.
            trackedView?.let {
                val timeToReport = it.timeInView
                logger.v(TAG, "onDestroy $it time to report: $timeToReport")

                analytics.track(
                        name = "ANA Ad Destroyed",
                        adUnitId = adUnit.id,
                        requestId = bid.id,
                        network = bid.bidderName,
                        placement = bid.placementId,
                        duration = it.timeInView)

                adsVisibilityTracker.removeView(it)

                calculateVisibilityMetrics(it)
                // Clearing the obstruction drops the tracked view's reference to another View.
                it.largestObstruction = null
            }

            trackedView = null

            // The WebView is destroyed only in the session-closed callback, so the OM session
            // finishes before its WebView goes away.
            omHelper.finishAdSession(object : OmHelper.SessionCloseCallback {
                override fun onSessionClosed() {
                    webView.apply {
                        setWebChromeClient(null)
                        destroy()
                    }
                }
            })

            // MRAID teardown runs before the container's children are removed.
            mraidHelper.destroy()

            adViewContainer.removeAllViews()

            // Posting the clear lets callers still notify listeners right after this call returns,
            // as closeAndDestroyInterstitial does with onAdCollapsed.
            handler.post {
                listeners.clear()
            }

            // Going through the setter also clears mraidHelper's copy.
            customCloseListener = null
        } else {
            logger.d(TAG, "Already destroyed")
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal fun onPause() {
        // Interstitial WebViews are never paused or resumed by container events; only
        // non-interstitial ads follow them.
        if (!isInterstitial) {
            webView.onPause()
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal fun onResume() {
        if (!isInterstitial) {
            webView.onResume()
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    private fun completeRender(view: WebView) {
        // Both render callbacks can arrive for the same load, so this guard makes the listener
        // notifications and OM setup run once. onAdLoaded fires even if the controller is already
        // destroyed.
        if (!rendered) {
            listeners.forEach {
                it.onAdLoaded()
            }

            rendered = true

            // A render that finishes after teardown is only reported; MRAID config, the tracker
            // and OM are not touched.
            if (destroyed) {
                trackAdEvent("Ana Rendered After Destroyed")
            } else {
                trackAdEvent("ANA Render Succeeded")
                BrireNoLog.v(TAG, "ANA creative fully rendered")

                mraidHelper.setMraidConfig()

                // Marks the tracked view as loaded once rendering completes.
                trackedView?.adLoaded = true

                // If the container is not yet attached, the attach listener opens the OM session
                // and signals the impression instead.
                if (adViewContainer.isAttachedToWindow) {
                    omHelper.createAdSession(view)
                    omHelper.signalImpression()
                }
            }
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal fun fireTrackingPixels(pixels: ArrayList<String>?) {
        // A null pixel list does nothing; an empty list is still passed to the pixel handler.
        pixels?.let {
            pixelHandler.firePixels(adUnit.id, bid, it)
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal fun recreateOmSessionForNewActivity() {
        // Before the first render there is no session to replace. Otherwise the new session is
        // created only in the close callback, so the two sessions never overlap.
        if (rendered) {
            omHelper.finishAdSession(object : OmHelper.SessionCloseCallback {
                override fun onSessionClosed() {
                    omHelper.createAdSession(webView)
                }
            })
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    @Suppress("MagicNumber")
    private fun calculateVisibilityMetrics(view: AdsVisibilityTracker.TrackedView) {

        // Maps the final visibility state to its shared counter. VIEWED maps to null, so viewed
        // ads are neither counted nor reported here.
        val generalMap = when (view.visibilityState) {
            AdsVisibilityTracker.VisibilityState.VIEWED -> {
                null
            }

            AdsVisibilityTracker.VisibilityState.NOT_SHOWN -> {
                notShownCountMap
            }

            AdsVisibilityTracker.VisibilityState.VISIBLE -> {
                visibleCountMap
            }

            AdsVisibilityTracker.VisibilityState.OBSTRUCTED -> {
                obstructedCountMap
            }

            AdsVisibilityTracker.VisibilityState.OFF_SCREEN -> {
                offScreenCountMap
            }
        }

        generalMap?.let {
            // The count per ad unit name starts at 1 the first time a state is seen in this
            // process.
            val count = (it[adUnitName] ?: 0) + 1

            it[adUnitName] = count

            BrireNoLog.v(TAG, "calculateVisibilityMetrics for: ${view.visibilityState}}, " +
                    "count: $count")

            // Reports on every fifth ad with the same state and unit. For example, counts 5 and 10
            // send events, while count 7 only updates the map.
            if (count > 0 && count % 5 == 0) {
                // Filled only when the tracker recorded a largest obstruction; it stays empty
                // otherwise and is then sent as null.
                val largestObstructionJson = JsonObject()
                view.largestObstruction?.run {
                    largestObstructionJson.addProperty("id", id)

                    try {
                        // An id of -1 is View.NO_ID and has no resource name. Ids that cannot be
                        // resolved make getResourceName throw, which the catch swallows.
                        takeIf { id != -1 }?.run {
                            largestObstructionJson.addProperty("name", resources.getResourceName(id))
                        }
                    } catch (ignored: Exception) {
                        // this is just a best effort to include the name
                    }

                    // The obstructing view's visibility, alpha, size and class are recorded so the
                    // report describes what covered the ad.
                    largestObstructionJson.addProperty("visibility", visibility)
                    largestObstructionJson.addProperty("alpha", alpha)
                    largestObstructionJson.addProperty("width", width)
                    largestObstructionJson.addProperty("height", height)
                    largestObstructionJson.addProperty("class", javaClass.name)

                    // The parent's class is recorded even when the parent is a ViewParent that is
                    // not a View. The id, name, visibility, alpha and size are recorded only for
                    // View parents.
                    parent?.run {
                        (this as? View)?.apply {
                            largestObstructionJson.addProperty("parent_id", id)

                            try {
                                takeIf { id != -1 }?.run {
                                    largestObstructionJson.addProperty("parent_name", resources.getResourceName(id))
                                }
                            } catch (ignored: Exception) {
                                // this is just a best effort to include the name
                            }

                            largestObstructionJson.addProperty("parent_visibility", visibility)
                            largestObstructionJson.addProperty("parent_alpha", alpha)
                            largestObstructionJson.addProperty("parent_width", width)
                            largestObstructionJson.addProperty("parent_height", height)
                        }
                        largestObstructionJson.addProperty("parent_class", javaClass.name)
                    }
                }

                // Caps the count at 1000 for the log line.
                val capCount = min(count, 1_000)

                // percentages rounded to the nearest multiple of 5
                val percentOnScreen = (round(view.percentageOnScreen / 5.0) * 5).toInt()
                // Rounds both percentages to the nearest multiple of 5: 47 gives 9.4, which rounds
                // to 9 and becomes 45; 48 gives 9.6, which becomes 50. Kotlin's round sends halves
                // to the even neighbour, so 42.5 gives 40.
                val percentVisible = (round(view.percentageVisible / 5.0) * 5).toInt()

                BrireNoLog.v(TAG, "calculateVisibilityMetrics - tracking - state: ${view.visibilityState}, " +
                        "count: $capCount, onScreen: $percentOnScreen, visible: $percentVisible, " +
                        "view: $largestObstructionJson")

                // Stays "error" if the activity or its resources cannot be read. Otherwise it
                // becomes the Configuration orientation constant as text, such as 1 for portrait
                // or 2 for landscape.
                var orientation = "error"

                try {
                    orientation = adActivityProvider.activity.resources.configuration.orientation.toString()
                } catch (ignored: Exception) {
                    // this is just a best effort to include orientation
                }

                val isMultiWindowMode = adActivityProvider.isInMultiWindowMode()

                // The arguments are positional, so their order must match the parameter order of
                // Analytics.track.
                analytics.track(
                        "ANA-d Not Visible",
                        adUnitName,
                        null,
                        null,
                        if (largestObstructionJson.size() > 0) largestObstructionJson else null,
                        view.visibilityState.toString(),
                        null,
                        isMultiWindowMode.toString(),
                        orientation,
                        null,
                        percentOnScreen.toString(),
                        percentVisible.toString())
            }
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    private fun openUrlInNewActivity(url: String) {
        try {
            // Decodes percent escapes and turns "+" into a space. A malformed escape throws
            // IllegalArgumentException, which is caught below as an open error.
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            BrireNoLog.v(TAG, "open $decodedUrl")
            trackAdEvent("ANA Ad Started New Activity", null, Pair("url", decodedUrl))

            // The open attempt is already tracked above, so an empty URL is tracked and then
            // dropped.
            if (TextUtils.isEmpty(decodedUrl)) {
                BrireNoLog.e(TAG, "runCommandInNewActivity - null url")
                return
            }

            // The intent opens the URL in a new task and carries an "ana_url" extra set to true.
            val newActivityIntent = WhiteListedIntent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(decodedUrl)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("ana_url", true)
            }

            // leftApplication and onLeftApplication happen only after startActivity succeeds. Any
            // failure, such as no activity able to handle the URL, is only tracked.
            try {
                adActivityProvider.activity.startActivity(newActivityIntent)
                leftApplication = true

                listeners.forEach {
                    it.onLeftApplication()
                }
            } catch (ex: Exception) {
                trackAdEvent("ANA Ad New Activity Exception", null,
                        Pair("url", decodedUrl),
                        Pair("exception", ex.javaClass.simpleName),
                        Pair("message", ex.message))
            }
        } catch (uee: UnsupportedEncodingException) {
            uee.printStackTrace()
        } catch (iae: IllegalArgumentException) {
            trackAdEvent("ANA Ad Open Error")
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal fun trackAdEvent(
            name: String,
            message: String? = null,
            vararg action: Pair<String, String?>) {

        // Each key/value pair becomes a JSON property, and Gson stores a null value as JSON null.
        // When no pairs are given the details are sent as null rather than as an empty object.
        val details = JsonObject()
        // The current activity's class name is sent as the error source with every event.
        val source = adActivityProvider.activity.javaClass.name

        action.forEach { data ->
            details.addProperty(data.first, data.second)
        }

        analytics.track(
                name = name,
                adUnitId = adUnit.id,
                actionMessage = message,
                actionDetails = if (details.size() > 0) details else null,
                requestId = bid.id,
                network = bid.bidderName,
                placement = bid.placementId,
                errorSource = source)
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal inner class AnaWebChromeClient : WebChromeClient() {

        /**
         * Returning true marks the console message as handled; the controller logs it here.
         */
        override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
            logging.v(TAG, "CM: ${cm.message()} - line: ${cm.lineNumber()}")
            return true
        }

        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            // Cancelling the result means the page's dialog call returns as if the user dismissed
            // it, and returning true tells the WebView not to show its own dialog. The alert,
            // before-unload, confirm and prompt handlers below all follow this pattern.
            result.cancel()
            trackAdEvent("ANA-d JS Alert", null, Pair("url", url), Pair("message", message))
            return true
        }

        override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean {
            result.cancel()
            trackAdEvent("ANA-d JS Before Unload", null, Pair("url", url), Pair("message", message))
            return true
        }

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            result.cancel()
            trackAdEvent("ANA-d JS Confirm", null, Pair("url", url), Pair("message", message))
            return true
        }

        override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String,
                                result: JsPromptResult): Boolean {
            result.cancel()
            trackAdEvent("ANA-d JS Prompt", null, Pair("url", url), Pair("message", message))
            return true
        }

        /**
         * Reaching 100 percent counts as a full render, alongside onPageFinished; completeRender's
         * guard removes the duplicate.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress == 100) {
                trackedView?.adLoaded = true
                logging.v("OmHelper", "onProgressChanged: $newProgress of: ${bid.id}")
                completeRender(view)
            }
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////

    internal inner class AnaWebViewClient : WebViewClient() {

        /**
         * The order of the checks matters. MRAID commands go first; inline data:text/html pages
         * return false so the WebView loads them itself; every other URL returns true, which stops
         * in-WebView navigation, and is either opened externally or blocked depending on
         * allowRedirect.
         */
        private fun handleUrl(url: String): Boolean {
            if (mraidHelper.handleMraidCommand(url, allowRedirect)) {
                return true
            }

            if (url.startsWith("data:text/html")) {
                trackAdEvent("ANA Ad Internally Redirected", null, Pair("url", url))
                return false
            }

            if (allowRedirect) {
                openUrlInNewActivity(url)
            } else {
                logging.e(TAG, "Preventing auto redirect: $url")
                trackAdEvent("ANA Ad Redirect Blocked", null, Pair("url", url))
            }
            return true
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
            // Only logs resources whose URL contains "iabtech". The text after the first "msg=" is
            // URL-decoded into the log and nothing is intercepted.
            if (url.contains("iabtech")) {
                logging.v("OmHelper", "url: $url")
                val parts = url.split("msg=").toTypedArray()
                if (parts.size > 1) {
                    val message = parts[1]
                    try {
                        logging.v("OmHelper", "data: " + URLDecoder.decode(message, "UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            logging.v(TAG, "onPageFinished: $url")
            super.onPageFinished(view, url)
            logging.v(TAG, "ANA creative fully rendered")

            // This client is also handed to mraidHelper, so page loads in other WebViews only
            // refresh the MRAID config and never complete this ad's render.
            if (view == webView) {
                trackedView?.adLoaded = true
                completeRender(view)
            } else {
                mraidHelper.setMraidConfig()
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // This pre-API-23 error callback passes WebViewClient's ERROR_* code and its
            // description to the shared error report.
            super.onReceivedError(view, errorCode, description, failingUrl)
            reportRenderError(errorCode, description, failingUrl)
        }

        @TargetApi(21)
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest,
                                         errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            // A request without a URL is reported as the string "null".
            val requestUrl = request.url?.toString() ?: "null"
            reportRenderError(errorResponse.statusCode, errorResponse.reasonPhrase, requestUrl)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // The default handling cancels the load; the error is reported with the primary SSL
            // error code and the failing URL.
            super.onReceivedSslError(view, handler, error)
            reportRenderError(error.primaryError, "SSL Error", error.url)
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            trackAdEvent("ANA Render Process Gone")
            // Only tracked; the return value of the default handling is passed through unchanged.
            return super.onRenderProcessGone(view, detail)
        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            // When the helper supplies a response, that response is served and the event is
            // tracked; otherwise the WebView loads the request normally.
            val response = mraidHelper.shouldInterceptRequest(url)
            if (response != null) {
                trackAdEvent("ANA MRAID Ad Loaded")
            }
            return response ?: super.shouldInterceptRequest(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            logging.v(TAG, "shouldOverrideUrlLoading: $url")
            return handleUrl(url)
        }

        @TargetApi(21)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return handleUrl(request?.url.toString())
        }

        /**
         * Sends the error code both as the event message and in the details, together with the
         * URL, the description and the bid id.
         */
        private fun reportRenderError(code: Int, message: String, url: String) {
            logging.e(TAG, "ANA rendering error - code: $code message: $message url: $url")
            trackAdEvent("ANA Render Error", code.toString(),
                    Pair("code", code.toString()),
                    Pair("url", url),
                    Pair("description", message),
                    Pair("bid_id", bid.id))
        }
    }

    /**
     * Lets the owner learn whether the creative asked for custom close. It is set through
     * customCloseListener, which also hands it to mraidHelper.
     */
    internal interface AnaAdCustomCloseListener {
        /**
         * Flags whether custom close is enabled/disabled for this ad
         */
        fun useCustomClose(use: Boolean)
    }
}

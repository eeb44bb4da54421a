package ai.brireno.medialabads2.ana.mraid

import ai.brireno.medialabads2.AdUnitConfigManager
import ai.brireno.medialabads2.ana.AnaAdController
import ai.brireno.medialabads2.ana.AnaAdView
import ai.brireno.medialabads2.ana.AnaWebView
import ai.brireno.medialabads2.ana.AnaWebViewFactory
import ai.brireno.medialabads2.ana.Drawables
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.internal.OmHelper
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.AdActivityProvider
import ai.brireno.medialabads2.di.AdComponent
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import app.ads.internal.MraidCommand
import app.ads.internal.MraidLayoutListener
import app.ads.internal.MraidWebViewLayoutListener
import app.ads.internal.PlacementType
import app.ads.internal.RootViewUpdater
import app.ads.internal.ViewState
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.ByteArrayInputStream
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * MRAID 2.0 container of one ANA creative: serves mraid.js to the web view, runs the commands the
 * creative sends as mraid://command?params URLs (close, expand, resize, open, useCustomClose,
 * orientation, native features) and reports state, placement, viewability and geometry back to it.
 * Sizes reported to the creative are in dp.
 */
internal class MraidHelper {

    /**
     * These fields are filled by adComponent.inject in initialize; reading any injected field
     * before that throws UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var adActivityProvider: AdActivityProvider

    @Inject
    internal lateinit var logger: BrireNoAdUnitLog

    @Inject
    internal lateinit var adUnitConfigManager: AdUnitConfigManager

    @Inject
    internal lateinit var anaWebViewFactory: AnaWebViewFactory

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    internal lateinit var adUnit: AdUnit

    /**
     * Each close button made by createCloseButton is added here.
     */
    @Inject
    internal lateinit var friendlyObstructions: ObservableWeakSet<View>

    /**
     * Placement of the ad; interstitials are full screen from the start.
     */
    internal class PlacementState {
        // Set once by initialize from isInterstitial; every placement check in this class reads it
        // through currentPlacementType.
        var placementType: PlacementType = PlacementType.INLINE

        fun currentPlacementType(): PlacementType = placementType
    }

    internal val placementState = PlacementState()
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Filled by calculateScreenSize; until then its density is 0, which density() replaces with 1.
     */
    internal val displayMetrics = DisplayMetrics()
    /**
     * Screen size in pixels, 0 by 0 until calculateScreenSize runs; it sizes the expanded rect and
     * is the fallback max size.
     */
    internal var screenSize = Size(0, 0)

    internal lateinit var adContainer: AnaAdView
    internal lateinit var webView1: AnaWebView
    internal lateinit var omHelper: OmHelper
    internal lateinit var anaWebViewClient: WebViewClient
    internal lateinit var anaWebChromeClient: WebChromeClient
    internal lateinit var webViewLayoutListener: AnaWebView.WebViewLayoutListener

    /**
     * The web view that evaluate scripts into and updateSize measures; while it is null, both do
     * nothing. initialize and close set it to webView1.
     */
    internal var currentWebView: WebView? = null
    /**
     * Destroyed and cleared when close leaves an expanded or resized state, and on destroy.
     */
    internal var secondaryWebView: AnaWebView? = null
    /**
     * If it is a ViewGroup, expand and resize add their containers to it, otherwise to the
     * activity's android.R.id.content; a positive width or height also becomes the reported max
     * size.
     */
    internal var rootView: View? = null

    internal var viewState = ViewState.LOADING
    /**
     * Once set, handleMraidCommand runs nothing, evaluate sends nothing and setMraidConfig returns
     * at once.
     */
    internal var destroyed = false
    /**
     * Set by setMraidConfig; setReady sends the ready event only after this is true.
     */
    internal var contentLoaded = false
    /**
     * Read by setMraidConfig: a finished page moves the state from LOADING to DEFAULT only if this
     * is already true.
     */
    internal var laidOut = false
    /**
     * Makes updateLayout measure only once unless it is forced.
     */
    internal var layoutDone = false
    internal var boundsPending = false
    /**
     * Set when expand arrives while loading; setMraidConfig or startPendingAction then calls
     * expand, and the flag clears when an expand runs or is refused.
     */
    internal var pendingExpand = false
    internal var isForcingFullScreen = false
    internal var stateChangePending = false
    internal var stateChangeNotified = false
    internal var isDefaultState = false
    internal var shouldStartOnReady = false
    internal var didLeaveApplication = false
    /**
     * When true, containers that expandView and resize build afterwards get no close button; a
     * button already shown stays.
     */
    internal var useCustomClose = false
    /**
     * Told of every useCustomClose command; cleared by destroy.
     */
    internal var customCloseListener: AnaAdController.AnaAdCustomCloseListener? = null

    /** Position and size of the web view on screen, in pixels. */
    internal var currentRect = Rect()
    /**
     * Copied from currentRect while LOADING or DEFAULT; resize offsets start from it, and close
     * restores currentRect to it.
     */
    internal var defaultRect = Rect()

    /**
     * The last value sent. It starts false, like the script's own viewable, so a first GONE or
     * INVISIBLE sends nothing.
     */
    private var viewable = false
    /**
     * Keeps the ready event and onAdLoaded to a single firing.
     */
    private var readyNotified = false
    private var bid: AnaBid? = null
    /**
     * The black full-screen frame that expandView builds; close and destroy remove it.
     */
    private var expandContainer: FrameLayout? = null
    private var resizeView: FrameLayout? = null
    // The activity's own orientation, put back when an expanded inline ad closes.
    private var orientationBeforeExpand: Int? = null
    /**
     * Holds what setResizeProperties and setOrientationProperties sent, for resize and
     * applyOrientation to read later.
     */
    private var layoutProperties = AnaMraidLayoutProperties()
    private lateinit var nativeFeatureManager: AnaMraidNativeFeatureManager
    /**
     * A set, so adding the same listener twice still gives one callback; destroy clears it.
     */
    private val listeners = mutableSetOf<AnaAdController.AnaAdControllerListener>()
    // Held here: the activity provider keeps its observers only weakly.
    private val rootViewUpdater = RootViewUpdater(this)

    /**
     * Each read asks the provider, so views built later use whichever activity it holds at that
     * time.
     */
    internal val context: Activity
        get() = adActivityProvider.activity

    internal val baseUrl: String?
        get() = adUnitConfigManager.baseUrl

    /**
     * Order matters here. inject comes first because the context, the logger and the provider are
     * injected, and nativeFeatureManager, rootViewUpdater and calculateScreenSize all need the
     * activity. The updater runs once with the current activity and is then registered with the
     * provider as an observer.
     */
    internal fun initialize(
        adComponent: AdComponent,
        anaAdView: AnaAdView,
        bid: AnaBid,
        isInterstitial: Boolean,
        listeners: Set<AnaAdController.AnaAdControllerListener>,
        omHelper: OmHelper,
        webChromeClient: WebChromeClient,
        webView: AnaWebView,
        webViewClient: WebViewClient
    ) {
        adComponent.inject(this)
        this.bid = bid
        this.listeners.addAll(listeners)
        this.omHelper = omHelper
        adContainer = anaAdView
        webView1 = webView
        currentWebView = webView
        anaWebChromeClient = webChromeClient
        anaWebViewClient = webViewClient
        // Placement is kept both here and in layoutProperties, and both come from the same flag.
        placementState.placementType = if (isInterstitial) PlacementType.INTERSTITIAL else PlacementType.INLINE
        layoutProperties.setPlacementType(
            if (isInterstitial) AnaMraidLayoutProperties.PlacementType.INTERSTITIAL
            else AnaMraidLayoutProperties.PlacementType.INLINE
        )
        nativeFeatureManager = AnaMraidNativeFeatureManager(context)

        // The container and the web view each report layout to their own listener, and both
        // listeners hold this helper.
        anaAdView.layoutListener = MraidLayoutListener(this)
        webViewLayoutListener = MraidWebViewLayoutListener(this)
        webView.layoutListener = webViewLayoutListener

        rootViewUpdater(context)
        adActivityProvider.addObserver(rootViewUpdater)
        calculateScreenSize()
        // An interstitial reports its first layout as a state change to default.
        stateChangePending = isInterstitial
        logger.v(TAG, "initialize - bid: ${bid.id}, interstitial: $isInterstitial")
    }

    internal fun addListener(listener: AnaAdController.AnaAdControllerListener) {
        listeners.add(listener)
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
// web view hooks

    /**
     * Answers the creative's request for mraid.js with the bridge script; other requests load as
     * normal (null).
     */
    internal fun shouldInterceptRequest(url: String): WebResourceResponse? {
        // Only the last path segment is compared, ignoring case, so any query is left out; a URL
        // without path segments returns null.
        val path = Uri.parse(url).lastPathSegment ?: return null
        if (!path.equals(MRAID_JS, ignoreCase = true)) {
            return null
        }
        logger.v(TAG, "serving $MRAID_JS")
        // The script is served from memory with no network request; toByteArray encodes UTF-8,
        // which matches the declared charset.
        return WebResourceResponse("text/javascript", "UTF-8", ByteArrayInputStream(MRAID_BRIDGE_JS.toByteArray()))
    }

    /**
     * Runs an mraid:// command. Returns false for any other URL. Commands that leave the app (open,
     * playVideo) run only when [allowRedirect] is set, that is after a user click.
     */
    internal fun handleMraidCommand(url: String, allowRedirect: Boolean): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme != MRAID_SCHEME) {
            return false
        }
        val command = MraidCommandCompanion.fromString(uri.host)
        logger.v(TAG, "handleMraidCommand - $command: $url")
        // Tracked before the destroyed check, so commands that arrive after destroy are still
        // counted.
        analytics.track(name = "ANA MRAID Command", adUnitId = adUnit.id, actionMessage = uri.host)
        // Returning true still marks the mraid URL as handled, although nothing runs.
        if (destroyed) {
            return true
        }
        when (command) {
            MraidCommand.CLOSE, MraidCommand.UNLOAD -> close()
            MraidCommand.EXPAND -> {
                // mraid.expand() with no URL sends no url parameter, because the script's call
                // skips undefined values, so it runs a plain expand.
                val secondaryUrl = uri.getQueryParameter("url")
                if (secondaryUrl.isNullOrBlank()) expand() else loadSecondaryUrl(secondaryUrl)
            }
            MraidCommand.RESIZE -> resize()
            MraidCommand.SET_RESIZE_PROPERTIES -> {
                // intParam rounds, so width=320.6 gives 321, and a missing or non-numeric value
                // gives 0, which resize later rejects; a position such as top-left becomes
                // top_left before parsing.
                layoutProperties.setResizeProperties(
                    uri.intParam("width"), uri.intParam("height"),
                    uri.intParam("offsetX"), uri.intParam("offsetY"),
                    AnaMraidLayoutProperties.ClosePosition.fromString(uri.getQueryParameter("customClosePosition")?.replace('-', '_')),
                    uri.getQueryParameter("allowOffscreen") == "true"
                )
            }
            MraidCommand.USE_CUSTOM_CLOSE -> {
                // Any value other than the literal true turns custom close off.
                useCustomClose = uri.getQueryParameter("useCustomClose") == "true"
                customCloseListener?.useCustomClose(useCustomClose)
            }
            MraidCommand.SET_ORIENTATION_PROPERTIES -> {
                // Only the literal false forbids orientation changes; a missing parameter allows
                // them.
                layoutProperties.setAllowOrientationChange(uri.getQueryParameter("allowOrientationChange") != "false")
                layoutProperties.setForcedOrientation(
                    AnaMraidLayoutProperties.ForcedOrientation.fromString(uri.getQueryParameter("forceOrientation"))
                )
                // applyOrientation acts only for interstitials or an expanded ad; otherwise the
                // stored values take effect at the next expandView.
                applyOrientation()
            }
            MraidCommand.OPEN, MraidCommand.PLAY_VIDEO -> {
                val target = uri.getQueryParameter("url") ?: uri.getQueryParameter("uri")
                // Without a click, the command is refused and reported to the creative through its
                // error event.
                if (!allowRedirect) {
                    logger.e(TAG, "Preventing auto redirect: $target")
                    notifyError("not allowed without a click", command.value)
                } else if (!target.isNullOrBlank()) {
                    if (command == MraidCommand.OPEN) {
                        nativeFeatureManager.runCommandInNewActivity(target)
                    } else {
                        nativeFeatureManager.playVideo(target)
                    }
                    // The flag and onLeftApplication follow only a command that was handed to the
                    // native feature manager.
                    didLeaveApplication = true
                    listeners.forEach { it.onLeftApplication() }
                }
            }
            // A missing uri or eventJSON parameter makes these commands do nothing.
            MraidCommand.STORE_PICTURE -> uri.getQueryParameter("uri")?.let { nativeFeatureManager.storePicture(it) }
            MraidCommand.CREATE_CALENDAR_EVENT -> uri.getQueryParameter("eventJSON")?.let { nativeFeatureManager.createCalendarEvent(it) }
            MraidCommand.LOG -> logger.v(TAG, "creative: ${uri.getQueryParameter("message")}")
            MraidCommand.UNSPECIFIED -> {
                logger.e(TAG, "unknown MRAID command: ${uri.host}")
                // The error's action is the raw host, so the creative sees the name it sent.
                notifyError("unknown command", uri.host ?: "")
            }
        }
        // Every mraid URL is consumed, whether or not its command ran.
        return true
    }

    /**
     * Called when a page has finished loading: hands the creative its placement, supported
     * features, sizes and state. Loading ends here if the layout is already done.
     */
    internal fun setMraidConfig() {
        if (destroyed) return
        contentLoaded = true
        // vpaid is always reported as unsupported; the other features come from the native feature
        // manager.
        val supports = JSONObject()
        supports.put("sms", nativeFeatureManager.isSupported(AnaMraidNativeFeatureManager.NativeFeatures.SMS))
        supports.put("tel", nativeFeatureManager.isSupported(AnaMraidNativeFeatureManager.NativeFeatures.TEL))
        supports.put("calendar", nativeFeatureManager.isSupported(AnaMraidNativeFeatureManager.NativeFeatures.CALENDAR))
        supports.put("storePicture", nativeFeatureManager.isSupported(AnaMraidNativeFeatureManager.NativeFeatures.STORE_PICTURE))
        supports.put("inlineVideo", nativeFeatureManager.isSupported(AnaMraidNativeFeatureManager.NativeFeatures.INLINE_VIDEO))
        supports.put("vpaid", false)
        supports.put("location", nativeFeatureManager.isSupported(AnaMraidNativeFeatureManager.NativeFeatures.LOCATION))
        evaluate("mraidbridge.setPlacementType('${placementState.currentPlacementType()}')")
        evaluate("mraidbridge.setSupports($supports)")
        // Measured before the state leaves LOADING, so the position is also stored as the default.
        updateSize()
        // If the page finishes after layout, LOADING becomes DEFAULT, and finishLoading sends the
        // geometry and the state, followed by ready and any queued expand. If the page finishes
        // before layout, only the current state, loading, is sent and this call leaves it at
        // LOADING. Any page that finishes after that only resends the state.
        if (laidOut && viewState == ViewState.LOADING) {
            viewState = ViewState.DEFAULT
            finishLoading()
            notifyReadyEvent()
            // The queued expand runs after ready, so the creative sees ready before the expanded
            // state.
            if (pendingExpand) {
                expand()
            }
        } else {
            notifyStateChangeEvent()
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
// geometry

    internal fun calculateScreenSize() {
        // Reads the default display's pixel size; the same call fills the density used by every dp
        // conversion.
        @Suppress("DEPRECATION")
        context.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenSize = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    /**
     * Reads where the current web view is on screen; while in the default state that is also the
     * default position.
     */
    internal fun updateSize() {
        val view = currentWebView ?: return
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // A 1080 by 168 view at (0, 200) gives Rect(0, 200, 1080, 368).
        currentRect = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        // While the ad is expanded or resized, the default is kept so that close can restore it.
        if (viewState == ViewState.LOADING || viewState == ViewState.DEFAULT) {
            defaultRect = Rect(currentRect)
        }
        sendGeometry()
    }

    internal fun updateLayout(force: Boolean = false) {
        // The first call measures; later calls measure only with force = true.
        if (layoutDone && !force) {
            return
        }
        layoutDone = true
        updateSize()
    }

    /**
     * Expanded ads fill the screen; resized ones keep the size the creative asked for.
     */
    internal fun resetBounds() {
        when (viewState) {
            // An expanded ad covers the whole screen from the origin.
            ViewState.EXPANDED -> currentRect = Rect(0, 0, screenSize.width, screenSize.height)
            // A resized ad measures its resize view on screen; with no resize view, currentRect
            // stays as it was.
            ViewState.RESIZED -> resizeView?.let {
                val location = IntArray(2)
                it.getLocationOnScreen(location)
                currentRect = Rect(location[0], location[1], location[0] + it.width, location[1] + it.height)
            }
            else -> Unit
        }
        // This method sends nothing; applyBounds is what sends the rect.
        boundsPending = true
    }

    internal fun applyBounds() {
        // Resends the stored rects without measuring again.
        sendGeometry()
    }

    internal fun syncRectsToDefault() {
        // Makes the current position the default in any state.
        defaultRect = Rect(currentRect)
        sendGeometry()
    }

    /**
     * Sends the geometry to the creative; with [notify] the ready event follows once the content
     * has loaded.
     */
    internal fun setReady(notify: Boolean) {
        sendGeometry()
        if (notify && contentLoaded) {
            notifyReadyEvent()
        }
    }

    internal fun setViewable(visibility: Int) {
        // Only VISIBLE counts as viewable; INVISIBLE and GONE both count as not viewable, and an
        // unchanged value sends nothing.
        val isViewable = visibility == View.VISIBLE
        if (isViewable != viewable) {
            viewable = isViewable
            evaluate("mraidbridge.setViewable($isViewable)")
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
// state

    internal fun finishLoading() {
        // When called from setMraidConfig, the page still holds loading while the geometry goes
        // out, so the script fires no sizeChange for this first size; the state change to default
        // follows.
        isDefaultState = true
        sendGeometry()
        notifyStateChangeEvent()
    }

    internal fun notifyReadyEvent() {
        // Sends the page's ready event and onAdLoaded together, once per helper.
        if (!readyNotified) {
            readyNotified = true
            evaluate("mraidbridge.notifyReady()")
            listeners.forEach { it.onAdLoaded() }
        }
    }

    internal fun notifyStateChangeEvent() {
        stateChangeNotified = true
        // The script fires stateChange only when the string differs, so resending the same state
        // is harmless.
        evaluate("mraidbridge.setState('$viewState')")
    }

    internal fun startPendingAction() {
        // Clears the wait flag and runs an expand that was queued during loading, if there is one.
        shouldStartOnReady = false
        if (pendingExpand) {
            expand()
        }
    }

    /**
     * Shows the current web view full screen over the activity. An expand asked for while loading
     * runs once the ad is ready; interstitials are full screen already.
     */
    internal fun expand() {
        // pendingExpand and shouldStartOnReady record the request for setMraidConfig or
        // startPendingAction to run later.
        if (viewState == ViewState.LOADING) {
            pendingExpand = true
            shouldStartOnReady = true
            return
        }
        // An interstitial, an already expanded ad or a hidden ad drops the request, whether it was
        // queued or not.
        if (placementState.currentPlacementType() == PlacementType.INTERSTITIAL ||
            viewState == ViewState.EXPANDED || viewState == ViewState.HIDDEN) {
            pendingExpand = false
            return
        }
        // A resized ad first loses its resize view, so the web view has only one parent.
        if (viewState == ViewState.RESIZED) {
            removeResizeView()
        }
        expandView(currentWebView)
    }

    internal fun expandView(webView: WebView?) {
        val view = webView ?: return
        // With no root to add to, nothing changes and pendingExpand stays set.
        val root = rootView as? ViewGroup ?: context.findViewById(android.R.id.content) ?: return
        pendingExpand = false
        (view.parent as? ViewGroup)?.removeView(view)
        val container = FrameLayout(context)
        container.setBackgroundColor(Color.BLACK)
        // Clickable, so touches on the black margins do not reach the views beneath.
        container.isClickable = true
        container.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (!useCustomClose) {
            // The close button goes in the top end corner, CLOSE_BUTTON_DP square.
            container.addView(createCloseButton(), closeButtonParams(Gravity.TOP or Gravity.END))
        }
        root.addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        expandContainer = container
        isForcingFullScreen = true
        // The state must be EXPANDED before applyOrientation runs, because applyOrientation does
        // nothing for an inline ad that is not expanded.
        viewState = ViewState.EXPANDED
        // The activity's orientation is saved before applyOrientation can change it, and close
        // puts it back.
        orientationBeforeExpand = context.requestedOrientation
        applyOrientation()
        currentRect = Rect(0, 0, screenSize.width, screenSize.height)
        // The state goes first: the page now holds expanded, so the new current position fires
        // sizeChange when the size differs.
        notifyStateChangeEvent()
        sendGeometry()
        listeners.forEach { it.onAdExpanded() }
    }

    /**
     * Moves the web view into a view of the size set by setResizeProperties, placed at the default
     * position plus the offsets.
     */
    private fun resize() {
        // Refusals are reported to the creative through its error event.
        if (placementState.currentPlacementType() == PlacementType.INTERSTITIAL ||
            viewState == ViewState.LOADING || viewState == ViewState.EXPANDED || viewState == ViewState.HIDDEN) {
            notifyError("resize not allowed in state $viewState", MraidCommand.RESIZE.value)
            return
        }
        // Width and height are dp values from setResizeProperties and must both be positive; 0
        // means they were never set or could not be read.
        if (layoutProperties.resizeWidth <= 0 || layoutProperties.resizeHeight <= 0) {
            notifyError("resize properties not set", MraidCommand.RESIZE.value)
            return
        }
        val root = rootView as? ViewGroup ?: context.findViewById(android.R.id.content) ?: return
        val view = currentWebView ?: return
        // A second resize replaces the first resize view instead of stacking on it.
        removeResizeView()
        (view.parent as? ViewGroup)?.removeView(view)
        val rootLocation = IntArray(2)
        // The margins are relative to the root, while defaultRect is in screen pixels.
        root.getLocationOnScreen(rootLocation)
        val resized = FrameLayout(context)
        resized.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (!useCustomClose) {
            resized.addView(createCloseButton(), closeButtonParams(closeGravity(layoutProperties.customClosePosition)))
        }
        // At density 3, 320 by 50 dp becomes 960 by 150 px. With defaultRect.top at 300, the root
        // at y 63 and offsetY of 10 dp, topMargin is 300 - 63 + 30 = 267.
        val params = FrameLayout.LayoutParams(dpToPx(layoutProperties.resizeWidth), dpToPx(layoutProperties.resizeHeight))
        params.leftMargin = defaultRect.left - rootLocation[0] + dpToPx(layoutProperties.resizeOffsetX)
        params.topMargin = defaultRect.top - rootLocation[1] + dpToPx(layoutProperties.resizeOffsetY)
        root.addView(resized, params)
        resizeView = resized
        viewState = ViewState.RESIZED
        // These are screen pixels again: in the example above, top is 300 + 30 = 330 and bottom is
        // 480.
        currentRect = Rect(defaultRect.left + dpToPx(layoutProperties.resizeOffsetX),
            defaultRect.top + dpToPx(layoutProperties.resizeOffsetY),
            defaultRect.left + dpToPx(layoutProperties.resizeOffsetX) + params.width,
            defaultRect.top + dpToPx(layoutProperties.resizeOffsetY) + params.height)
        notifyStateChangeEvent()
        sendGeometry()
    }

    internal fun removeResizeView() {
        // removeAllViews also frees the web view from this frame, so it can be added elsewhere.
        resizeView?.let { resized ->
            resized.removeAllViews()
            (resized.parent as? ViewGroup)?.removeView(resized)
        }
        resizeView = null
    }

    /**
     * From expanded or resized, puts the ad back in its banner slot; from default, hides it (an
     * interstitial then closes).
     */
    internal fun close() {
        when (viewState) {
            ViewState.EXPANDED, ViewState.RESIZED -> {
                // Both containers are cleared, whichever of the two states applies.
                removeResizeView()
                expandContainer?.let { container ->
                    container.removeAllViews()
                    (container.parent as? ViewGroup)?.removeView(container)
                }
                expandContainer = null
                // A secondary web view is destroyed; webView1 always goes back to the slot.
                secondaryWebView?.let {
                    it.destroy()
                    secondaryWebView = null
                }
                (webView1.parent as? ViewGroup)?.removeView(webView1)
                // webView1 returns to adContainer with the chrome client that was given to
                // initialize.
                adContainer.addWebView(webView1)
                webView1.webChromeClient = anaWebChromeClient
                currentWebView = webView1
                isForcingFullScreen = false
                // Only an expand saves an orientation, so closing a resize leaves the orientation
                // unchanged.
                orientationBeforeExpand?.let { context.requestedOrientation = it }
                orientationBeforeExpand = null
                viewState = ViewState.DEFAULT
                // The current position returns to the default, and the state and geometry follow.
                currentRect = Rect(defaultRect)
                notifyStateChangeEvent()
                sendGeometry()
                listeners.forEach { it.onAdCollapsed() }
            }
            // From DEFAULT the ad is hidden. Only an inline container is made invisible, an
            // interstitial keeps its visibility, and listeners get onAdCollapsed in both cases.
            ViewState.DEFAULT -> {
                viewState = ViewState.HIDDEN
                notifyStateChangeEvent()
                if (placementState.currentPlacementType() == PlacementType.INLINE) {
                    adContainer.visibility = View.INVISIBLE
                }
                listeners.forEach { it.onAdCollapsed() }
            }
            else -> logger.v(TAG, "close ignored in state $viewState")
        }
    }

    internal fun destroy() {
        // A second call does nothing.
        if (destroyed) return
        removeResizeView()
        // The expand container is removed without giving webView1 back to adContainer.
        expandContainer?.let { (it.parent as? ViewGroup)?.removeView(it) }
        expandContainer = null
        secondaryWebView?.destroy()
        secondaryWebView = null
        // Set after the cleanup; from here on, evaluate and handleMraidCommand do nothing.
        destroyed = true
        viewState = ViewState.DESTROYED
        // No listener gets a callback after this.
        listeners.clear()
        customCloseListener = null
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
// helpers

    private fun loadSecondaryUrl(url: String) {
        // The load is refused silently, with no error sent to the creative, while loading, while
        // expanded or for an interstitial.
        if (viewState == ViewState.LOADING || viewState == ViewState.EXPANDED ||
            placementState.currentPlacementType() == PlacementType.INTERSTITIAL) {
            return
        }
        logger.v(TAG, "loadSecondaryUrl - $url")
        // OkHttp's enqueue runs the request off the calling thread and delivers the result to
        // SecondaryUrlCallback on its own thread.
        httpClient.newCall(Request.Builder().url(url).build()).enqueue(SecondaryUrlCallback(this))
    }

    private fun applyOrientation() {
        // An inline ad that is not expanded keeps the activity's orientation.
        if (placementState.currentPlacementType() != PlacementType.INTERSTITIAL && viewState != ViewState.EXPANDED) {
            return
        }
        // A forced orientation wins. Otherwise UNSPECIFIED lets the device rotate, and LOCKED
        // holds the current orientation.
        context.requestedOrientation = when (layoutProperties.forcedOrientation) {
            AnaMraidLayoutProperties.ForcedOrientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            AnaMraidLayoutProperties.ForcedOrientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> if (layoutProperties.allowOrientationChange) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    private fun createCloseButton(): View {
        val closeButton = ImageView(context)
        closeButton.setImageBitmap(Drawables.CLOSE_DRAWABLE.bitmap)
        // A click calls close, which takes an expanded or resized ad back to its slot.
        closeButton.setOnClickListener { close() }
        friendlyObstructions.add(closeButton)
        return closeButton
    }

    /**
     * For example, 50 dp at density 2.625 is 131.25, rounded to 131 px.
     */
    private fun closeButtonParams(gravity: Int): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(dpToPx(CLOSE_BUTTON_DP), dpToPx(CLOSE_BUTTON_DP), gravity)

    /**
     * Any position not listed here, including none, uses the top end corner.
     */
    private fun closeGravity(position: AnaMraidLayoutProperties.ClosePosition?): Int = when (position) {
        AnaMraidLayoutProperties.ClosePosition.TOP_LEFT -> Gravity.TOP or Gravity.START
        AnaMraidLayoutProperties.ClosePosition.TOP_CENTER -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        AnaMraidLayoutProperties.ClosePosition.CENTER -> Gravity.CENTER
        AnaMraidLayoutProperties.ClosePosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
        AnaMraidLayoutProperties.ClosePosition.BOTTOM_CENTER -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        AnaMraidLayoutProperties.ClosePosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
        else -> Gravity.TOP or Gravity.END
    }

    private fun sendGeometry() {
        // The max size is the root's size once it is laid out, otherwise the screen's. A 1080 by
        // 2274 root on a 1080 by 2400 screen at density 3 sends a max size of 360,758 and a screen
        // size of 360,800.
        val maxWidth = (rootView?.width ?: 0).takeIf { it > 0 } ?: screenSize.width
        val maxHeight = (rootView?.height ?: 0).takeIf { it > 0 } ?: screenSize.height
        // The positions go last, since setCurrentPosition is the call that may fire sizeChange.
        evaluate("mraidbridge.setScreenSize(${pxToDp(screenSize.width)},${pxToDp(screenSize.height)})")
        evaluate("mraidbridge.setMaxSize(${pxToDp(maxWidth)},${pxToDp(maxHeight)})")
        evaluate("mraidbridge.setDefaultPosition(${rectToDp(defaultRect)})")
        evaluate("mraidbridge.setCurrentPosition(${rectToDp(currentRect)})")
    }

    private fun notifyError(message: String, action: String) {
        // JSONObject.quote turns each text into a quoted, escaped string literal, so quotes in a
        // message cannot break the script.
        evaluate("mraidbridge.notifyError(${JSONObject.quote(message)},${JSONObject.quote(action)})")
    }

    private fun evaluate(script: String) {
        val view = currentWebView ?: return
        if (destroyed) return
        // The window.mraidbridge guard turns calls made before the bridge script runs into no-ops
        // instead of errors, and no result is read back; evaluateJavascript must be called on the
        // web view's thread.
        view.evaluateJavascript("window.mraidbridge && $script;", null)
    }

    /**
     * This matches the bridge's x,y,width,height order: Rect(0, 300, 1080, 1050) at density 3
     * gives 0,100,360,250.
     */
    private fun rectToDp(rect: Rect) =
        "${pxToDp(rect.left)},${pxToDp(rect.top)},${pxToDp(rect.width())},${pxToDp(rect.height())}"

    /**
     * Density is 0 before calculateScreenSize runs; using 1 keeps the conversions as identity.
     */
    private fun density(): Float = if (displayMetrics.density > 0f) displayMetrics.density else 1f

    /**
     * Rounds to the nearest value: 1080 px at density 2.625 is 411.4, sent as 411.
     */
    private fun pxToDp(px: Int): Int = (px / density()).roundToInt()

    private fun dpToPx(dp: Int): Int = (dp * density()).roundToInt()

    /**
     * Read as a double and then rounded: 12.5 gives 13, and a missing or non-numeric value gives
     * 0.
     */
    private fun Uri.intParam(name: String): Int =
        getQueryParameter(name)?.toDoubleOrNull()?.roundToInt() ?: 0

    companion object {
        private const val TAG = "MraidHelper"
        private const val MRAID_SCHEME = "mraid"
        private const val MRAID_JS = "mraid.js"
        private const val CLOSE_BUTTON_DP = 50

        /**
         * One client is shared by every helper and is built on the first secondary URL load.
         */
        private val httpClient by lazy { OkHttpClient() }

        /**
         * The creative side of the bridge: window.mraid for the creative, window.mraidbridge for
         * the calls from this class. Commands leave as mraid://command?params navigations.
         */
        internal val MRAID_BRIDGE_JS = """
(function(){
var state='loading',placement='inline',viewable=false,listeners={},supports={},
screen={width:0,height:0},maxSize={width:0,height:0},
defPos={x:0,y:0,width:0,height:0},curPos={x:0,y:0,width:0,height:0},
expandProps={width:-1,height:-1,useCustomClose:false,isModal:true},resizeProps=null,
orientProps={allowOrientationChange:true,forceOrientation:'none'};
function fire(e,args){var l=(listeners[e]||[]).slice();for(var i=0;i<l.length;i++){try{l[i].apply(null,args||[]);}catch(x){}}}
function call(cmd,p){var q=[];for(var k in (p||{})){if(p[k]!==undefined&&p[k]!==null){q.push(encodeURIComponent(k)+'='+encodeURIComponent(p[k]));}}
window.location.href='mraid://'+cmd+(q.length?'?'+q.join('&'):'');}
var m=window.mraid={
getVersion:function(){return '2.0';},
getState:function(){return state;},
getPlacementType:function(){return placement;},
isViewable:function(){return viewable;},
addEventListener:function(e,f){(listeners[e]=listeners[e]||[]).push(f);},
removeEventListener:function(e,f){if(!f){listeners[e]=[];return;}var l=listeners[e]||[];var i=l.indexOf(f);if(i>=0){l.splice(i,1);}},
open:function(u){call('open',{url:u});},
close:function(){call('close');},
unload:function(){call('unload');},
expand:function(u){call('expand',{url:u});},
getExpandProperties:function(){return expandProps;},
setExpandProperties:function(p){for(var k in p){expandProps[k]=p[k];}if(p&&('useCustomClose' in p)){m.useCustomClose(p.useCustomClose);}},
useCustomClose:function(b){expandProps.useCustomClose=!!b;call('useCustomClose',{useCustomClose:!!b});},
resize:function(){call('resize');},
getResizeProperties:function(){return resizeProps;},
setResizeProperties:function(p){resizeProps=p;call('setResizeProperties',p);},
getOrientationProperties:function(){return orientProps;},
setOrientationProperties:function(p){for(var k in p){orientProps[k]=p[k];}call('setOrientationProperties',orientProps);},
getCurrentPosition:function(){return curPos;},
getDefaultPosition:function(){return defPos;},
getMaxSize:function(){return maxSize;},
getScreenSize:function(){return screen;},
supports:function(f){return !!supports[f];},
storePicture:function(u){call('storePicture',{uri:u});},
createCalendarEvent:function(p){call('createCalendarEvent',{eventJSON:JSON.stringify(p)});},
playVideo:function(u){call('playVideo',{uri:u});}
};
window.mraidbridge={
setState:function(s){var c=s!==state;state=s;if(c){fire('stateChange',[s]);}},
setPlacementType:function(p){placement=p;},
setViewable:function(v){var c=v!==viewable;viewable=v;if(c){fire('viewableChange',[v]);}},
setScreenSize:function(w,h){screen={width:w,height:h};},
setMaxSize:function(w,h){maxSize={width:w,height:h};},
setDefaultPosition:function(x,y,w,h){defPos={x:x,y:y,width:w,height:h};},
setCurrentPosition:function(x,y,w,h){var c=w!==curPos.width||h!==curPos.height;curPos={x:x,y:y,width:w,height:h};if(c&&state!=='loading'){fire('sizeChange',[w,h]);}},
setSupports:function(s){supports=s;},
notifyReady:function(){fire('ready');},
notifyError:function(msg,action){fire('error',[msg,action]);}
};
})();
"""
    }
}

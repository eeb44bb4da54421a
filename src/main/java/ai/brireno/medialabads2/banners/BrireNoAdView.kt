/*
 * Hosts a banner ad in a FrameLayout: initialize injects dependencies, registers the hosting
 * activity and asks the ad unit config manager for a component through a BannerComponentHandler.
 * After that, public calls such as loadAd, pause, resume and the targeting and obstruction methods
 * are forwarded to an injected controller. Load results come back through controllerListener,
 * which inserts the returned view as a child, updates the developer overlay and notifies the load
 * listener. A developer overlay of three text views is attached or detached when a shared
 * preference flag changes. A three-finger tap gesture sets a flag on the debug options delegate,
 * and until initialize has run every forwarding method only logs.
 */
package ai.brireno.medialabads2.banners

import ai.brireno.medialabads2.AdActivityRegistry
import ai.brireno.medialabads2.AdUnitConfigManager
import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.internal.AdView
import ai.brireno.medialabads2.banners.internal.AdaptiveHeightProvider
import ai.brireno.medialabads2.banners.internal.ClickHandler
import ai.brireno.medialabads2.banners.internal.BrireNoAdViewController
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.ui.sdk.options.DebugOptionsDelegate
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.Util
import app.ads.internal.BannerComponentHandler
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.RestrictTo
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * Public view used for displaying banner ads
 */
class BrireNoAdView : FrameLayout {

    /**
     * Filled only by Dagger.sdkComponent.inject in initialize; reading any injected field earlier
     * throws UninitializedPropertyAccessException, which is why the public methods check
     * initialized first.
     */
    @Inject
    internal lateinit var adActivityRegistry: AdActivityRegistry

    @Inject
    internal lateinit var adUnitConfigManager: AdUnitConfigManager

    @Inject
    internal lateinit var adaptiveHeightProvider: AdaptiveHeightProvider

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    internal lateinit var bidManagerMap: AnaBidManagerMap

    /**
     * Receives every forwarded call; the overlay click listeners also use it, which works because
     * the overlay views are only attached after injection in initialize.
     */
    @Inject
    internal lateinit var controller: BrireNoAdViewController

    @Inject
    internal lateinit var debugOptionsDelegate: DebugOptionsDelegate

    /**
     * Holds the dev mode flag that initialize reads and preferenceListener watches; destroy checks
     * isInitialized on this field because it may never have been injected.
     */
    @Inject
    internal lateinit var sharedPreferences: SharedPreferences

    @Inject
    internal lateinit var user: User

    @Inject
    internal lateinit var util: Util

    /**
     * Becomes true only as the last setup step of initialize, so a second initialize is rejected
     * and forwarding methods stay no-ops until then.
     */
    var initialized = false
        private set

    /**
     * Held weakly so this view does not keep the listener alive; once the listener is collected,
     * status and display callbacks are dropped without notice.
     */
    private var developerInfoListener: WeakReference<DeveloperInfoListener> = WeakReference(null)

    /**
     * A value set before initialize is only stored here; initialize itself does not forward it to
     * the controller.
     */
    internal var lifecycleAwarenessEnabled = true
        private set

    internal fun setLifecycleAwarenessEnabled(lifecycleAwarenessEnabled: Boolean) {
        this.lifecycleAwarenessEnabled = lifecycleAwarenessEnabled
        if (this.initialized) {
            this.controller.setLifecycleAwarenessEnabled(lifecycleAwarenessEnabled)
        }
    }

    /**
     * Null means never set; the setter forwards to the controller only after initialize, otherwise
     * the value is just stored.
     */
    var isShowingDynamicContent: Boolean? = null
        set(showingDynamicContent) {
            field = showingDynamicContent
            if (this.initialized) {
                this.controller.setShowingDynamicContent(showingDynamicContent)
            }
        }

    /**
     * Set by initialize and called with the success flag after every load result from the
     * controller.
     */
    private var loadListener: BannerLoadListener?= null

    /**
     * Drops the load listener, so later load results of this view reach no one.
     */
    internal fun disposeLoadListener() {
        loadListener = null
    }

    /**
     * Null until initialize, so a showPlaceHolder change made earlier is stored but builds no
     * placeholder.
     */
    private var adSize: AdSize? = null

    /**
     * Placeholder label, built once by updatePlaceholder and reused; it is removed when a real ad
     * view arrives.
     */
    private var adLabel: TextView? = null

    /**
     * Written only by this setter; initialize passes its own showPlaceHolder argument straight to
     * updatePlaceholder without storing it here.
     */
    var showPlaceHolder = false
        set(value) {
            field = value
            adSize?.let { size ->
                updatePlaceholder(value, size)
            }
        }

    /**
     * When null, onInterceptTouchEvent returns true for every event, so children never receive
     * touches; when set, its onTouchEvent decides.
     */
    internal var clickHandler: ClickHandler? = null

    @Suppress("PropertyName")
    private var developerMode = false

    /**
     * Makes the placeholder match the parent instead of using the AdSize dimensions.
     */
    private var adaptive = false

    /**
     * Counts three-finger taps toward the four needed to enable developer mode.
     */
    private var tapCount = 0

    /**
     * Controller callbacks; the refresh, pause and resume callbacks only write status text, which
     * reaches the developer info listener through the status view's TextWatcher.
     */
    internal val controllerListener = object : BrireNoAdViewController.AdListener {
        override fun onAdLoadFinished(success: Boolean, viewToShow: View?, errorCode: Int) {
            BrireNoLog.v(TAG, "adLoadFinished - success: $success, view: $viewToShow")
            if (success) {
                if (viewToShow != null) {
                    // The placeholder goes once a real ad view exists, even if showPlaceHolder is
                    // still true.
                    adLabel?.let { label ->
                        removeView(label)
                    }
                    // Keep an already shown ad view below the new one
                    if (getChildAt(0) is AdView) {
                        // With an older AdView at index 0 the new view lands at index 1 and draws
                        // above it; the older view is not removed in this method.
                        addView(viewToShow, 1)
                    } else {
                        // Index 0 keeps the new ad below the developer overlay views, which are
                        // added at the end of the child list.
                        addView(viewToShow, 0)
                    }
                    // Set on each successful load and not cleared on failure in this listener.
                    clickHandler?.adLoaded = true
                } else {
                    BrireNoLog.e(TAG, "adLoadFinished - success but ad view was null")
                }
            }
            // Runs for failures too, so the status shows the error code before the load listener
            // is told.
            setDeveloperOverlayValues(success, viewToShow, errorCode)
            loadListener?.onLoadFinished(success)
        }

        // Removes every child, including the placeholder and overlay; the overlay only comes back
        // after developer mode is switched off and on, since setDeveloperMode returns early when
        // the mode is unchanged.
        override fun onDestroy() {
            removeAllViews()
        }

        @SuppressLint("SetTextI18n")
        override fun onInternalAdRefreshFinished(success: Boolean, errorCode: Int) {
            // A failure shows the bare number, for example error code 3 displays "3".
            statusTextView.text = if (success) "loaded" else errorCode.toString()
        }

        @SuppressLint("SetTextI18n")
        override fun onInternalAdRefreshStarted() {
            statusTextView.text = "loading"
        }

        @SuppressLint("SetTextI18n")
        override fun onPause() {
            statusTextView.text = "paused"
        }

        @SuppressLint("SetTextI18n")
        override fun onResume() {
            statusTextView.text = "resumed"
        }
    }

    /**
     * Posted 200 ms after each non-final tap and cancelled by the next one, so only taps at most
     * 200 ms apart add up.
     */
    private val resetTapRunnable = Runnable { tapCount = 0 }

    /**
     * Bid id of the last displayed ad from its developer data; it keeps the old value when no data
     * entry is found.
     */
    private var anaBidId: String? = null

    /**
     * Read through the controller on every access, so it is usable only after injection.
     */
    private val developerData: BrireNoAdViewDeveloperData?
        get() = controller.devData

    /**
     * The early return keeps the three overlay views from being added twice, which would throw
     * because a view can have only one parent. While shown, they are also registered with the
     * controller as friendly obstructions.
     */
    private fun setDeveloperMode(devMode: Boolean) {
        if (this.developerMode == devMode) {
            return
        }

        this.developerMode = devMode
        if (devMode) {
            statusTextView.visibility = View.VISIBLE
            sourceTextView.visibility = View.VISIBLE
            refreshToggleTextView.visibility = View.VISIBLE

            // Appended after any ad view, so they draw on top in the FrameLayout.
            addView(statusTextView)
            addView(sourceTextView)
            addView(refreshToggleTextView)
            controller.addFriendlyObstruction(statusTextView)
            controller.addFriendlyObstruction(sourceTextView)
            controller.addFriendlyObstruction(refreshToggleTextView)
        } else {
            statusTextView.visibility = View.GONE
            sourceTextView.visibility = View.GONE
            refreshToggleTextView.visibility = View.GONE

            removeView(statusTextView)
            removeView(sourceTextView)
            removeView(refreshToggleTextView)
            controller.removeFriendlyObstruction(statusTextView)
            controller.removeFriendlyObstruction(sourceTextView)
            controller.removeFriendlyObstruction(refreshToggleTextView)
        }
    }

    /**
     * Looks developer data up by the view's hashCode as a decimal string, for example a hashCode
     * of 12345 is looked up under "12345". Without an entry the source text and bid id keep their
     * previous values.
     */
    private fun setDeveloperOverlayValues(success: Boolean, viewToShow: View?, errorCode: Int) {
        if (success) {
            if (viewToShow != null) {
                statusTextView.text = "displayed"
                developerData?.getDevData(viewToShow.hashCode().toString())?.let { data ->
                    sourceTextView.text = data.adSource.toString()
                    anaBidId = data.anaBidId
                    // The listener gets the source as text and a bid id that may be null.
                    developerInfoListener.get()?.onAdDisplayed(data.adSource.toString(), anaBidId)
                }
            } else {
                BrireNoLog.e(TAG, "adLoadFinished - success but ad view was null")
                statusTextView.text = "error"
            }
        } else {
            statusTextView.text = errorCode.toString()
        }
    }

    /**
     * Builds the three overlay views hidden; they are attached only by setDeveloperMode. The
     * background is white at alpha 150 of 255, about 59% opaque, and padding is 2 dp in pixels,
     * for example 6 px at density 3.
     */
    constructor(context: Context) : super(context) {
        val background = Color.argb(150, 255, 255, 255)
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            context.resources.displayMetrics).toInt()

        statusTextView = TextView(context).apply {
            visibility = View.GONE
            text = "Dev Mode"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 12f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.TOP or Gravity.LEFT
            }
            // Every status change, including those written by controllerListener, is passed to the
            // developer info listener; a null Editable is sent as an empty string.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    developerInfoListener.get()?.onStatusChanged(s?.toString() ?: "")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            })
        }

        sourceTextView = TextView(context).apply {
            visibility = View.GONE
            text = "Dev Mode"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 14f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.BOTTOM or Gravity.RIGHT }

            // Does nothing until a displayed ad has supplied a bid id.
            setOnClickListener {
                anaBidId?.let { bidId ->
                    util.copyToClipboard(this.context, "bid_id", bidId)
                }
            }
        }

        refreshToggleTextView = TextView(context).apply {
            visibility = View.GONE
            text = "pause"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 14f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.BOTTOM or Gravity.LEFT }

            setOnClickListener {
                // The label doubles as state: "pause" means refreshing runs, so a tap pauses;
                // otherwise a tap loads with auto refresh and resumes. The public pause and resume
                // keep this label in step.
                if (text.toString() == "pause") {
                    text = "resume"
                    controller.pause()
                } else {
                    text = "pause"
                    controller.loadAd(true)
                    controller.resume(true)
                }
            }
        }
    }

    /**
     * Same overlay setup as the single-argument constructor; this is the constructor used when the
     * view is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val background = Color.argb(150, 255, 255, 255)
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            context.resources.displayMetrics).toInt()

        statusTextView = TextView(context).apply {
            visibility = View.GONE
            text = "Dev Mode"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 12f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.TOP or Gravity.LEFT
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    developerInfoListener.get()?.onStatusChanged(s?.toString() ?: "")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            })
        }

        sourceTextView = TextView(context).apply {
            visibility = View.GONE
            text = "Dev Mode"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 14f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.BOTTOM or Gravity.RIGHT }

            setOnClickListener {
                anaBidId?.let { bidId ->
                    util.copyToClipboard(this.context, "bid_id", bidId)
                }
            }
        }

        refreshToggleTextView = TextView(context).apply {
            visibility = View.GONE
            text = "pause"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 14f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.BOTTOM or Gravity.LEFT }

            setOnClickListener {
                if (text.toString() == "pause") {
                    text = "resume"
                    controller.pause()
                } else {
                    text = "pause"
                    controller.loadAd(true)
                    controller.resume(true)
                }
            }
        }
    }

    /**
     * Same overlay setup, for inflation with a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val background = Color.argb(150, 255, 255, 255)
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            context.resources.displayMetrics).toInt()

        statusTextView = TextView(context).apply {
            visibility = View.GONE
            text = "Dev Mode"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 12f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.TOP or Gravity.LEFT
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    developerInfoListener.get()?.onStatusChanged(s?.toString() ?: "")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            })
        }

        sourceTextView = TextView(context).apply {
            visibility = View.GONE
            text = "Dev Mode"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 14f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.BOTTOM or Gravity.RIGHT }

            setOnClickListener {
                anaBidId?.let { bidId ->
                    util.copyToClipboard(this.context, "bid_id", bidId)
                }
            }
        }

        refreshToggleTextView = TextView(context).apply {
            visibility = View.GONE
            text = "pause"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 14f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.BOTTOM or Gravity.LEFT }

            setOnClickListener {
                if (text.toString() == "pause") {
                    text = "resume"
                    controller.pause()
                } else {
                    text = "pause"
                    controller.loadAd(true)
                    controller.resume(true)
                }
            }
        }
    }

    /**
     * Same overlay setup; this four-argument FrameLayout constructor exists from API 21, which
     * TargetApi records.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val background = Color.argb(150, 255, 255, 255)
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            2f,
            context.resources.displayMetrics).toInt()

        statusTextView = TextView(context).apply {
            visibility = View.GONE
            text = "Dev Mode"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 12f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.TOP or Gravity.LEFT
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    developerInfoListener.get()?.onStatusChanged(s?.toString() ?: "")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            })
        }

        sourceTextView = TextView(context).apply {
            visibility = View.GONE
            text = "Dev Mode"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 14f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.BOTTOM or Gravity.RIGHT }

            setOnClickListener {
                anaBidId?.let { bidId ->
                    util.copyToClipboard(this.context, "bid_id", bidId)
                }
            }
        }

        refreshToggleTextView = TextView(context).apply {
            visibility = View.GONE
            text = "pause"
            setBackgroundColor(background)
            setTextColor(Color.RED)
            textSize = 14f
            setPadding(padding, padding, padding, padding)
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { gravity = Gravity.BOTTOM or Gravity.LEFT }

            setOnClickListener {
                if (text.toString() == "pause") {
                    text = "resume"
                    controller.pause()
                } else {
                    text = "pause"
                    controller.loadAd(true)
                    controller.resume(true)
                }
            }
        }
    }

    /**
     * Like the other forwarding methods, this only logs an error when called before initialize.
     */
    fun addCustomTargetingValue(key: String, value: String) {
        if (checkInitialized()) {
            controller.addCustomTargetingValue(key, value)
        }
    }

    fun addFriendlyObstruction(friendlyObstruction: View) {
        if (checkInitialized()) {
            controller.addFriendlyObstruction(friendlyObstruction)
        }
    }

    fun clearCustomTargetingValues() {
        if (checkInitialized()) {
            controller.clearCustomTargetingValues()
        }
    }

    fun clearFriendlyObstructions() {
        if (checkInitialized()) {
            controller.clearFriendlyObstructions()
        }
    }

    /**
     * controller.destroy and removeAllViews run only after initialize; the preference listener is
     * unregistered whenever sharedPreferences has been injected. sharedPreferences is injected
     * only by initialize, so calling destroy first skips the unregister.
     */
    fun destroy() {
        if (checkInitialized()) {
            controller.destroy()
            // initialized stays true afterward, so later calls still pass checkInitialized and
            // reach the destroyed controller.
            removeAllViews()
        }

        if (this::sharedPreferences.isInitialized) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        }
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun getDeveloperData() : BrireNoAdViewDeveloperData = controller.devData!!

    @JvmOverloads
    fun initialize(
        adUnitName: String,
        adSize: AdSize,
        showPlaceHolder: Boolean = false,
        adaptive: Boolean = false,
        listener: BannerLoadListener? = null
    ) {
        // Returns silently on unsupported SDK versions, leaving initialized false, so every later
        // call only logs.
        if (Util.isBelowMinSdkVersion) {
            return
        }

        if (this.initialized) {
            Log.e(TAG, "Already initialized")
            return
        }
        BrireNoLog.v(TAG, "initialize")

        // Must come first, because every later step reads injected fields.
        Dagger.sdkComponent.inject(this)

        // Registers only when the context resolves to a ComponentActivity; otherwise no activity
        // is registered.
        Util.getComponentActivity(context)?.let { activity ->
            adActivityRegistry.registerAdActivity(activity)
        }

        // Always track the initialization of an adview
        analytics.track("ANA-d Initialize")

        // Registered before the flag is read so later flag changes reach this view; destroy
        // unregisters it.
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener)
        setDeveloperMode(sharedPreferences.getBoolean("ai.brireno.dev_mode", false))

        this.adSize = adSize
        this.adaptive = adaptive
        // Adaptive is meant only for AdSize.BANNER; other sizes only log an error and keep
        // adaptive set, which still makes the placeholder match the parent.
        if (adSize != AdSize.BANNER && adaptive) {
            BrireNoLog.e(TAG, "Trying to set adaptive into $adSize")
        }

        loadListener = listener

        // The handler receives this view together with size, adaptive flag and unit name; the
        // call's return value is not used here.
        adUnitConfigManager.getComponentForAdUnit(
            adUnitName,
            BannerComponentHandler(this, adSize, adaptive, adUnitName)
        )
        // Runs after adSize and adaptive are stored, since the placeholder size comes from them.
        updatePlaceholder(showPlaceHolder, adSize)

        // Set only after all setup has run, so an exception above leaves the view uninitialized.
        this.initialized = true

        analytics.track("ANA-d Created")
    }

    /**
     * Short-circuits before touching controller, which is uninjected before initialize.
     */
    fun isLoading() = checkInitialized() && controller.isLoading

    @JvmOverloads
    fun loadAd(autoRefresh: Boolean = true) {
        if (checkInitialized()) {
            BrireNoLog.v(TAG, "loadAd")
            controller.loadAd(autoRefresh)

            // track an ANA event for loading
            analytics.track(name = "ANA-d Load Ad Called", initialized = this.initialized.toString())
        }
    }

    /**
     * Returning true steals the gesture from children; a null event is never intercepted.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            // Four three-finger taps in quick succession toggle developer mode
            if (ev.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                // actionIndex 2 is the third pointer going down, so each three-finger touch counts
                // once.
                if (ev.actionIndex == 2) {
                    handler.removeCallbacks(resetTapRunnable)

                    // While developer mode is on, a single three-finger tap turns it off.
                    if (developerMode) {
                        tapCount = 0
                        debugOptionsDelegate.isAdViewDevModeEnable = false
                    } else {
                        ++tapCount
                        // Example: taps at 0, 150, 300 and 450 ms reach 4 and enable it; a gap
                        // over 200 ms lets resetTapRunnable zero the count first.
                        if (tapCount >= 4) {
                            tapCount = 0
                            debugOptionsDelegate.isAdViewDevModeEnable = true
                        } else {
                            handler.postDelayed(resetTapRunnable, 200)
                        }
                    }
                }
            }
            return clickHandler?.onTouchEvent(ev) ?: true
        }

        return false
    }

    @SuppressLint("SetTextI18n")
    fun pause() {
        if (checkInitialized()) {
            controller.pause()
            // Keeps the overlay toggle label in step so its next tap resumes.
            refreshToggleTextView.text = "resume"
        }
    }

    fun removeCustomTargetingValue(key: String) {
        if (checkInitialized()) {
            controller.removeCustomTargetingValue(key)
        }
    }

    fun removeFriendlyObstruction(friendlyObstruction: View) {
        if (checkInitialized()) {
            controller.removeFriendlyObstruction(friendlyObstruction)
        }
    }

    @SuppressLint("SetTextI18n")
    @JvmOverloads
    fun resume(autoRefresh: Boolean = true) {
        if (checkInitialized()) {
            controller.resume(autoRefresh)
            refreshToggleTextView.text = "pause"
        }
    }

    /**
     * Held weakly; callers must keep their own strong reference or callbacks stop.
     */
    fun setDeveloperInfoListener(listener: DeveloperInfoListener) {
        developerInfoListener = WeakReference(listener)
    }

    /**
     * Returns false before initialize; otherwise the controller's result is returned.
     */
    fun showPreloadedAd(): Boolean {
        if (checkInitialized()) {
            BrireNoLog.v(TAG, "showPreloadedAd")
            return controller.showPreloadedAd()
        }
        return false
    }

    /**
     * The base context swap applies only when the view was built with a MutableContextWrapper; a
     * null activity is still passed to the controller, which needs initialize to have run.
     */
    internal fun updateContext(context: Activity?) {
        if (context != null) {
            (this.context as? MutableContextWrapper)?.baseContext = context
        }
        this.controller.updateContext(context)
    }

    /**
     * Logs on every call made before initialize, so each forwarding method reports the misuse.
     */
    fun checkInitialized(): Boolean {
        if (!this.initialized) {
            Log.e(TAG, "Not initialized")
        }

        return this.initialized
    }

    /**
     * Builds the label once and reuses it; non-adaptive labels take the AdSize width and height in
     * dips, converted to pixels. Showing also forces this view visible; hiding only removes the
     * label and leaves visibility unchanged.
     */
    private fun updatePlaceholder(show: Boolean, adSize: AdSize) {
        if (show) {
            if (adLabel == null) {
                adLabel = TextView(this.context).also { label ->
                    label.text = "AD"
                    label.textSize = 18f
                    label.setTypeface(null, Typeface.BOLD)
                    label.setTextColor(Color.WHITE)
                    label.layoutParams = LayoutParams(
                        if (adaptive) LayoutParams.MATCH_PARENT
                        else util.getPixelsFromDips(label.context, adSize.widthDp),
                        if (adaptive) LayoutParams.MATCH_PARENT
                        else util.getPixelsFromDips(label.context, adSize.heightDp))
                    label.gravity = Gravity.CENTER
                    label.setBackgroundColor(Color.argb(50, 0, 0, 0))

                    // Consumes every touch on the label so nothing beneath it receives them.
                    label.setOnTouchListener { _, _ -> true }
                }
            }

            adLabel?.let { label ->
                if (label.parent == null) {
                    addView(label, 0)
                }
            }
            visibility = View.VISIBLE
        } else {
            adLabel?.let { label ->
                removeView(label)
            }
        }
    }

    companion object {
        private const val TAG = "BrireNoAdView"
    }

    //region Developer overlay

    private val statusTextView: TextView
    /**
     * Created in every constructor and never null, but attached to the layout only while developer
     * mode is on.
     */
    private val sourceTextView: TextView
    private val refreshToggleTextView: TextView

    /**
     * Every view listens to the shared dev_mode flag, so one view's tap gesture switches the
     * overlay on every initialized BrireNoAdView. Turning it on also copies the user id to the
     * clipboard when one exists.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
        if (key == "ai.brireno.dev_mode") {
            // A null preferences object counts as developer mode off.
            setDeveloperMode(preferences?.getBoolean(key, false) ?: false)
            if (developerMode) {
                analytics.track("ANA-d Dev Mode Enabled")
                user.uid?.let { uid ->
                    util.copyToClipboard(context, "uid", uid)
                }
            }
        }
    }

    /**
     * Test-only accessors exposing the overlay views.
     */
    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun getTextViewStatus(): TextView = statusTextView

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun getTextViewSource(): TextView = sourceTextView

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun getTextViewRefreshToggle(): TextView = refreshToggleTextView

    //endregion
}

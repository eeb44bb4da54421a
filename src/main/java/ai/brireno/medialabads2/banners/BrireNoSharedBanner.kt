package ai.brireno.medialabads2.banners

import ai.brireno.medialabads2.AdActivityRegistry
import ai.brireno.medialabads2.R
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.internal.AdaptiveHeightProvider
import ai.brireno.medialabads2.banners.internal.SharedBannerController
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.di.SdkBannerScope
import ai.brireno.medialabads2.util.MLLogger
import ai.brireno.medialabads2.util.Util
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * A simple view that hosts the shared banner in a FrameLayout and natively addresses lifecycle methods
 * so it can be used in a RecycleView. You can create this in code using the constructor just like any
 * other view.
 *
 * Once an ad is loaded (or a placeholder is shown), the banner is fixed to the specified height
 * regardless of the size of the ad returned.
 */

open class BrireNoSharedBanner : FrameLayout {

    @Inject
    @SdkBannerScope
    internal lateinit var logger: MLLogger

    @Inject
    internal lateinit var adActivityRegistry: AdActivityRegistry

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    internal lateinit var adaptiveHeightProvider: AdaptiveHeightProvider

    internal var sharedBannerController: SharedBannerController? = null
        @Inject
        @Suppress("INAPPLICABLE_JVM_NAME")
        @JvmName("setSharedBannerController\$media_lab_ads_release")
        set(value) {
            field = value
        }

    /**
     * hashCode() is captured once at construction so each banner instance logs under a distinct,
     * stable tag.
     */
    private val logTag = "BrireNoSharedBanner (${hashCode()})"

    var hostActivity : ComponentActivity? = null

    var bannerAreaHeight: Int = LayoutParams.WRAP_CONTENT
    var bannerGravity: Int = Gravity.CENTER

    var isShowingDynamicContent : Boolean? = null
        set(value) {
            field = value
            // Only an active banner is attached to the controller; otherwise the value is held and
            // passed on by attachBanner.
            if (active) {
                sharedBannerController?.setShowingDynamicContent(this, value ?: false)
            }
        }

    var showPlaceholder : Boolean = false
        set(value) {
            field = value
            // Unlike other setters this forwards regardless of active, and is a no-op before
            // injection when the controller is still null.
            sharedBannerController?.showPlaceholder = value
        }

    var developerInfoListener: WeakReference<DeveloperInfoListener> = WeakReference(null)
    var bannerLoadListener: WeakReference<BannerLoadListener> = WeakReference(null)
    private var containerExpanded = false

    private val customTargetingValues = mutableMapOf<String, String>()
    private val friendlyObstructions = HashSet<View>()

    //
    // Start Constructor Section
    //

    var isAdaptive = false
        private set

    /**
     * This constructor ends in initialize(null): it gets no XML attributes, so height, gravity and
     * placeholder keep their defaults.
     */
    constructor(context: Context, isAdaptive: Boolean = false) : super(context) {
        this.isAdaptive = isAdaptive
        initDefaults()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initialize(attrs)
    }

    private fun initialize(attributeSet: AttributeSet?) {
        // Returning here leaves initialized false, so every public lifecycle call afterwards logs
        // an error and does nothing.
        if (Util.isBelowMinSdkVersion) return

        // Injection must run before anything below, since logger, registry and the controller are
        // all supplied by it.
        Dagger.sdkComponent.inject(this)

        Util.getComponentActivity(context)?.let {
            adActivityRegistry.registerAdActivity(it)
            hostActivity = it
        }
            logger.v(logTag, "init")

            if (attributeSet != null) {

                val attributes = context.obtainStyledAttributes(attributeSet, R.styleable.BrireNoSharedBanner)

                try {
                    bannerAreaHeight = attributes.getDimensionPixelSize(R.styleable.BrireNoSharedBanner_bannerHeight, LayoutParams.WRAP_CONTENT)
                    bannerGravity = attributes.getInt(R.styleable.BrireNoSharedBanner_bannerGravity, Gravity.CENTER)
                    showPlaceholder = attributes.getBoolean(R.styleable.BrireNoSharedBanner_showPlaceholder, false)
                    isAdaptive = attributes.getBoolean(R.styleable.BrireNoSharedBanner_adaptive, false)

                    attributes.getString(R.styleable.BrireNoSharedBanner_screenName)?.let {
                        // A screen value already present is kept; the XML screenName only fills an
                        // empty slot.
                        if (customTargetingValues["screen"] == null) {
                            customTargetingValues["screen"] = it
                        }
                    }
                } finally {
                    attributes.recycle()
                }
            }
        // Adding or removing a child view flips active directly, without calling activate() or
        // deactivate().
        setOnHierarchyChangeListener(object : OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                logger.v(logTag, "onChildViewAdded")
                active = true
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {
                logger.v(logTag, "onChildViewRemoved")
                active = false
            }
        })

        // Runs after the XML attributes are read so the controller sees the final showPlaceholder
        // and isAdaptive values.
        sharedBannerController?.initialize(context, showPlaceholder, isAdaptive)

        sharedBannerController?.notifyCreated(context)

        // Set last, so a failure earlier in initialization leaves the banner refusing all
        // lifecycle calls.
        initialized = true
    }

    private fun initDefaults() {
        initialize(null)
    }

    private var destroyed = false

    fun destroy(isFinishing: Boolean = true) {
        if (initialized) logger.v(logTag, "onDestroy")
        if (!initialized) { Log.e("BrireNoSharedBanner", "Not initialized") }
        if (!initialized) return

        // The destroyed flag makes repeated destroy() calls harmless; only the first releases the
        // controller.
        if (!destroyed) {
            // Deactivating first pauses the controller while the reference is still held, before
            // it is nulled below.
            deactivate()

            sharedBannerController?.notifyDestroyed(isFinishing = isFinishing, context = context)

            sharedBannerController = null
            hostActivity = null
            destroyed = true

            // Removing children fires onChildViewRemoved, which sets active to false again.
            removeAllViews()
        }
    }

    //
    // End Constructor Section
    //

    private var active = false
    private var paused = false

    /**
     * Activates the banner: attaches it to the shared controller and expands the container.
     * If the banner has no parent yet, this is posted to the main thread.
     */
    fun activate() {
        if (initialized) logger.v(logTag, "activate")
        if (!initialized) { Log.e("BrireNoSharedBanner", "Not initialized") }
        if (!initialized) return

        val attach = Runnable {
            attachAndExpand()
        }

        // Without a parent the attach is retried once on the next main-loop pass; if there is
        // still no parent then, only an error is logged and tracked.
        if (parent != null) {
            attach.run()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post(attach)
        }

    }

    private fun attachAndExpand() {
        val parent = parent
        if (parent != null) {

            val success = sharedBannerController?.attachBanner(
                container = this,
                friendlyObstructions = this.friendlyObstructions,
                customTargeting = this.customTargetingValues,
                isShowingDynamicContext = isShowingDynamicContent,
                bannerLoadListener = innerBannerLoadListener,
                gravity = this.bannerGravity) ?: false

            // Applies the pause state recorded before attaching, so a banner activated while
            // paused stays paused.
            if (paused) {
                sharedBannerController?.pause()
            } else {
                sharedBannerController?.resume()
            }

            // The container grows only once; with a placeholder it grows even if the attach
            // failed. Later ads never change the height.
            if ((showPlaceholder || success) && !containerExpanded) {
                layoutParams.height = if (this.isAdaptive) {
                    // Converts dp to pixels, e.g. 50 dp at density 2.0 gives 100 px.
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getAdaptiveHeightDp(), context.resources.displayMetrics).toInt()
                } else {
                    bannerAreaHeight
                }
                containerExpanded = true
            }
            // Set only when a parent exists, so a failed attach leaves the banner inactive.
            active = true
        } else {
            logger.e("BrireNoSharedBanner", "onResume - banner has no parent")
            analytics.track("Singleton Has No Parent")
        }

    }

    /**
     * Pauses the banner and marks it as no longer active.
     * Use this when banner is deactivated as an active banner, in favor of another.
     */
    fun deactivate() {
        if (initialized) logger.v(logTag, "deactivate - currently active: $active")
        if (!initialized) { Log.e("BrireNoSharedBanner", "Not initialized") }
        if (!initialized) return

        // Only an active banner owns the controller's playback, so an inactive one must not pause
        // it.
        if (active) {
            sharedBannerController?.pause()
        }
        active = false
    }

    /**
     * Pause call, use with Activity.onPause()
     */
    fun pause() {
        if (initialized) logger.v(logTag, "pause")
        if (!initialized) { Log.e("BrireNoSharedBanner", "Not initialized") }
        if (!initialized) return

        if (active) {
            sharedBannerController?.pause()
        }
        paused = true
    }

    /**
     * Resume call, use with Activity.onResume()
     */
    fun resume() {
        if (initialized) logger.v(logTag, "resume")
        if (!initialized) { Log.e("BrireNoSharedBanner", "Not initialized") }
        if (!initialized) return

        paused = false
        // Resuming is deferred to launchWhenResumed so the controller restarts only once the host
        // reaches RESUMED.
        if (active && hostActivity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true) {
            hostActivity?.lifecycleScope?.launchWhenResumed {
                sharedBannerController?.resume()
            }
        } else if (initialized) {
            logger.e("BrireNoSharedBanner", "resume() called while paused")
            analytics.track("ANA-d Singleton Resume While Paused")
        }
    }

    /**
     * Sets a listener that receives top level developer information about the banner
     */
    fun setDeveloperInfoListener(listener: DeveloperInfoListener) {
        developerInfoListener = WeakReference(listener)
        sharedBannerController?.setDeveloperInfoListener(listener)
    }

    /**
     * Sets a listener to keep track of when a banner is loaded or not
     */
    fun setBannerLoadListener(listener: BannerLoadListener) {
        bannerLoadListener = WeakReference(listener)
    }

    var initialized = false
        private set

    private val innerBannerLoadListener = object : BannerLoadListener {
        override fun onLoadFinished(success: Boolean, code: Int) {
            // Same one-time expansion as in attachAndExpand, for loads that finish after
            // attaching.
            if (success && !containerExpanded) {

                layoutParams.height = if (this@BrireNoSharedBanner.isAdaptive) {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getAdaptiveHeightDp(), context.resources.displayMetrics).toInt()
                } else {
                    bannerAreaHeight
                }
                containerExpanded = true
            }
            // The load code is dropped, so the external listener always receives the default code.
            bannerLoadListener.get()?.onLoadFinished(success = success)
        }
    }

    /**
     * Throws if the banner was built with a context that does not wrap an Activity.
     */
    fun getAdaptiveHeightDp() = adaptiveHeightProvider.getHeightDp(findActivity())

    private fun findActivity(): Activity {
        var ctx = context
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        return ctx as Activity
    }

    /**
     * Adds the specific GAM custom targeting key and value. If the banner is active,
     * the value is passed on to the shared banner controller right away.
     *
     * @param key   The key of the name/value pair
     * @param value The value of the name/value pair.
     */
    fun addCustomTargetingValue(key: String, value: String) {
        // The local copy is kept even when inactive so attachBanner can pass the full set on the
        // next activation.
        customTargetingValues[key] = value
        if (active) sharedBannerController?.addCustomTargetingValueForBanner(this, key, value)
    }

    /**
     * See [addCustomTargetingValue]
     */
    fun removeCustomTargetingValue(key: String) {
        customTargetingValues.remove(key)
        if (active) sharedBannerController?.removeCustomTargetingValueForBanner(this, key)
    }

    /**
     * Removes all values added with [addCustomTargetingValue]
     */
    fun clearCustomTargetingValues() {
        customTargetingValues.clear()
        if (active) sharedBannerController?.clearCustomTargetingValuesForBanner(this)
    }

    /**
     * Adds the specific view as a friendly obstruction for this banner.
     */
    fun addFriendlyObstruction(view: View) {
        friendlyObstructions.add(view)
        if (active) sharedBannerController?.addFriendlyObstructionForBanner(this, view)
    }

    /**
     * See [addFriendlyObstruction]
     */
    fun removeFriendlyObstruction(view: View) {
        friendlyObstructions.remove(view)
        if (active) sharedBannerController?.removeFriendlyObstructionForBanner(this, view)
    }

    /**
     * Removes all values added with [addFriendlyObstruction]
     */
    fun clearFriendlyObstructions() {
        friendlyObstructions.clear()
        if (active) sharedBannerController?.clearFriendlyObstructionsForBanner(this)
    }

}

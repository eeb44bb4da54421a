/*
 * Drives one banner slot by pulling ads from a loader chosen by ad unit name, fading each new
 * banner in, and destroying the one it replaces once the fade ends. When auto refresh is on, it
 * schedules the next load on the main handler. Targeting values and friendly obstructions are
 * mirrored in queued copies. These copies are pushed into the injected shared collections at
 * initialize and resume, and withdrawn at pause and destroy. Activity lifecycle events reach the
 * handle methods through an observer, and explicit pause, resume and destroy calls reach them too.
 * A loadAd made before initialize is remembered and replayed at the end of initialize.
 */
package ai.brireno.medialabads2.banners.internal

import app.ads.internal.AdResultHandler
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.di.AdActivityProvider
import ai.brireno.medialabads2.di.AdaptiveConfig
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.di.RootActivityProvider
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.Util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.activity.ComponentActivity
import androidx.annotation.RestrictTo
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import javax.inject.Inject
import javax.inject.Named

private const val TAG = "MLAdViewController"

internal open class BrireNoAdViewController {

    /**
     * Callbacks to the owning view. Only onAdLoadFinished must be implemented; the rest default to
     * no-ops.
     */
    internal interface AdListener {
        /**
         * Called with success true and the new banner from processNextAd. On failure it gets the
         * result code, or -1 when the result has no code or the controller is destroyed.
         */
        fun onAdLoadFinished(
            success: Boolean,
            viewToShow: View? = null,
            errorCode: Int = 0
        )

        fun onInternalAdRefreshStarted() {}

        fun onInternalAdRefreshFinished(
            success: Boolean,
            errorCode: Int
        ) {
        }

        fun onDestroy() {}

        fun onPause() {}

        fun onResume() {}
    }

    @Inject internal lateinit var adSize: AdSize
    @Inject internal lateinit var adUnit: AdUnit
    @Inject @Named("ad_unit_name") internal lateinit var adUnitName: String
    @Inject internal lateinit var adViewPreloadersManager: AdViewPreloadersManager
    @Inject internal lateinit var bannerActivityProvider: AdActivityProvider
    @Inject internal lateinit var logger: BrireNoAdUnitLog
    @Inject internal lateinit var analytics: Analytics

    @Inject internal lateinit var developerData: BrireNoAdViewDeveloperData
    @Inject internal lateinit var refreshRateDelegate: RefreshRateDelegate
    @Inject internal lateinit var util: Util
    @Inject internal lateinit var rootActivityProvider: RootActivityProvider
    @Inject internal lateinit var adaptiveConfig: AdaptiveConfig
    @Inject @Named("main_handler") internal lateinit var handler: Handler
    @Inject internal lateinit var customTargeting: MutableMap<String, String>

    @Inject internal lateinit var friendlyObstructions: ObservableWeakSet<View>
    @Inject internal lateinit var processLifecycleOwner: LifecycleOwner

    /**
     * Starting as paused means a refresh that fires before the first resume is dropped by
     * runScheduledAdLoad instead of loading.
     */
    private var paused = true // default to paused
    /**
     * Set only by pause() and cleared only by resume(). While it is set, handleResume returns at
     * once, so lifecycle resumes cannot restart a paused banner.
     */
    private var forcedPaused = false
    /**
     * Holds the value filtered by updateAutoRefresh, so once adUnit is injected it is false
     * whenever refreshControlMs is 0.
     */
    private var autoRefresh = false
    /**
     * While true, loadAd skips new requests. This class only ever sets it to true.
     */
    internal var awaitingAd = false
    /**
     * Set before the initialization check in handleDestroy, so even an uninitialized controller
     * refuses later loadAd and showPreloadedAd calls.
     */
    private var destroyed = false
    /**
     * Becomes true only after the loader is assigned. It guards every use of the injected fields
     * and of adViewLoader.
     */
    private var initialized = false

    private lateinit var adViewLoader: AdViewPreloader

    /**
     * The banner currently shown. processNextAd replaces it, and the old one is destroyed after
     * the fade.
     */
    private var adView: AdView? = null
    /**
     * elapsedRealtime of the last load request. handleResume subtracts it to find how much of the
     * refresh interval is left.
     */
    private var lastLoadElapsedMs = 0L
    private var pendingLoadAd = false
    /**
     * Refresh interval read from refreshRateDelegate at initialize and after every processed
     * result. A value of 0 turns auto refresh off.
     */
    private var refreshControlMs: Long = 0L
    private var adListener: AdListener? = null
    internal var lifecycleAwarenessEnabled = true
        private set

    /**
     * Queued copies hold everything this controller has added, so the entries can be withdrawn
     * from the shared collections and put back later without losing them.
     */
    private val queuedFriendlyObstructions = mutableSetOf<View>()
    private val queuedCustomTargeting = mutableMapOf<String, String>()

    /**
     * null means no screen targeting has been chosen, and no screen key is written.
     */
    internal var showingDynamicContent: Boolean? = null
        private set

    /**
     * true maps to "conversation" and false to "other". null changes the flag but leaves any
     * screen value already written in place.
     */
    internal fun setShowingDynamicContent(value: Boolean?) {
        showingDynamicContent = value
        value?.let {
            val screenVal = if (it) DYNAMIC_CONTENT_SCREEN_TARGETING_VALUE else OTHER_SCREEN_TARGETING_VALUE
            if (this.initialized) {
                customTargeting[SCREEN_TARGETING_KEY] = screenVal
            }
            queuedCustomTargeting[SCREEN_TARGETING_KEY] = screenVal
        }
    }

    /**
     * Each callback forwards to the matching handle method. The same instance is added and
     * removed, so removeObserver can find it.
     */
    private val lifecycleObserver =
        object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) = '@'.run {
                handleResume()
            }

            override fun onPause(owner: LifecycleOwner) = '@'.run {
                handlePause()
            }

            override fun onDestroy(owner: LifecycleOwner) = '@'.run {
                handleDestroy()
            }
        }

    /**
     * Nulled in handleDestroy, so scheduleAdLoad stops posting once the controller is destroyed.
     */
    private var loadRunnable: Runnable? =
        Runnable {
            runScheduledAdLoad()
        }

    /**
     * With auto refresh on, it returns without rescheduling while paused, while the process
     * lifecycle is not RESUMED, or while forced paused. In those cases the next refresh comes from
     * handleResume. Otherwise it takes whatever view is ready now and stamps the time.
     * processNextAd has already refreshed refreshControlMs by then, so the next delay uses the new
     * interval.
     */
    private fun runScheduledAdLoad() {
        if (shouldAutoRefresh()) {
            if (paused) {
                logDebug("loadRunnable while paused")
                analytics.track("ANA-d Refresh While Paused", adUnit.id)
                return
            } else if (processLifecycleOwner.lifecycle.currentState != Lifecycle.State.RESUMED) {
                analytics.track("ANA-d Refresh While Paused 2", adUnit.id)
                logger.e(TAG, "loadRunnable while paused 2")
                return
            }
            if (forcedPaused) return
        }
        logDebug("loadRunnable")
        processNextAd(adViewLoader.getPreloadedAdView(refillCache = shouldAutoRefresh()))
        lastLoadElapsedMs = SystemClock.elapsedRealtime()
        if (shouldAutoRefresh()) {
            scheduleAdLoad(refreshControlMs)
        }
    }

    /**
     * Removes from the shared map only the keys this controller queued. It then writes the screen
     * key back if showingDynamicContent is set, so only the screen value survives a clear.
     */
    internal fun clearCustomTargetingValues() {
        if (this.initialized) {
            queuedCustomTargeting.keys.forEach { key ->
                customTargeting.remove(key)
            }
            showingDynamicContent?.let {
                customTargeting[SCREEN_TARGETING_KEY] = if (it) DYNAMIC_CONTENT_SCREEN_TARGETING_VALUE else OTHER_SCREEN_TARGETING_VALUE
            }
        }
        queuedCustomTargeting.clear()
        showingDynamicContent?.let {
            queuedCustomTargeting[SCREEN_TARGETING_KEY] = if (it) DYNAMIC_CONTENT_SCREEN_TARGETING_VALUE else OTHER_SCREEN_TARGETING_VALUE
        }
    }

    /**
     * Only views queued by this controller are removed from the shared set.
     */
    internal fun clearFriendlyObstructions() {
        if (this.initialized) {
            friendlyObstructions.removeAll(queuedFriendlyObstructions)
        }
        queuedFriendlyObstructions.clear()
    }

    /**
     * Null until injection has run.
     */
    internal val devData: BrireNoAdViewDeveloperData?
        get() = if (this::developerData.isInitialized) developerData else null

    /**
     * The order matters. Injection comes first. The refresh base is set before refreshControlMs is
     * read. updateAutoRefresh runs once the interval is known. initialized is set only after the
     * loader exists, because updateContext and loadAd check it. The pending load is replayed last.
     */
    internal fun initialize(context: Context, component: BannerComponent, adSize: AdSize, isAdaptive: Boolean, listener: AdListener) {
        component.inject(this)
        val currentActivity = Util.getComponentActivity(context)
        logDebug("initialize - adUnitName = $adUnitName, bannerActivity = $currentActivity")
        refreshRateDelegate.refreshBaseMs = this.adUnit.refreshIntervalMilliseconds
        updateRefreshControl(refreshRateDelegate.refreshControlMs)

        // A mismatch is only logged, and layout still uses the injected adSize.
        if (adSize != this.adSize) {
            Log.e(TAG, "AdSize is not correctly configured")
        }
        adaptiveConfig.isAdaptive = isAdaptive
        customTargeting.putAll(this.queuedCustomTargeting)
        this.friendlyObstructions.addAll(this.queuedFriendlyObstructions)
        this.adListener = listener
        // The result is stored as the new autoRefresh. A flag set before injection is turned off
        // here if the interval is 0.
        updateAutoRefresh(shouldAutoRefresh() && refreshControlMs > 0L)

        showingDynamicContent?.let {
            val screenVal = if (it) DYNAMIC_CONTENT_SCREEN_TARGETING_VALUE else OTHER_SCREEN_TARGETING_VALUE
            customTargeting[SCREEN_TARGETING_KEY] = screenVal
            queuedCustomTargeting[SCREEN_TARGETING_KEY] = screenVal
        }

        this.adViewLoader =
            adViewPreloadersManager.getLoaderForAdUnit(
                adUnitName,
                component
            )
        // This listener is cleared again in handleDestroy.
        this.adViewLoader.loadingStatusListener = AdListenerLoadingStatusListener(listener)
        this.adViewLoader.preloadAds()

        this.initialized = true

        updateContext(currentActivity)
        if (pendingLoadAd) {
            logDebug("Calling pending loadAd")
            pendingLoadAd = false
            loadAd(shouldAutoRefresh())
        }
    }

    /**
     * Reports false before initialization, because adViewLoader is lateinit until then.
     */
    internal val isLoading: Boolean
        get() {
            if(this.initialized) {
                if(this.adViewLoader.isLoading()) {
                    return true
                }
            }
            return false
        }

    /**
     * The flag is updated even before initialization, so the replayed call in initialize uses it.
     * A destroyed controller reports failure with code -1 instead of loading.
     */
    internal fun loadAd(autoRefresh: Boolean = true) {
        updateAutoRefresh(autoRefresh)
        if (initialized) {
            logDebug("loadAd")
            pendingLoadAd = false
            if (destroyed) {
                Log.e(TAG, "Called loadAd on destroyed ad view")
                adListener?.onAdLoadFinished(false, errorCode = -1)
                return
            }
            if (!awaitingAd) {
                awaitingAd = true
                this.adViewLoader.waitForPreloadedAdView(refillCache = shouldAutoRefresh(), callback = AdResultHandler(this))
                // The time is stamped when the request is made, not when the ad arrives.
                lastLoadElapsedMs = SystemClock.elapsedRealtime()
            } else {
                BrireNoLog.d(TAG, "Skipping loadAd - already waiting for an ad")
            }
        } else {
            Log.v(TAG, "loadAd - pending loadAd")
            pendingLoadAd = true
        }
    }

    /**
     * Returns true only when the loader had a view ready at that moment. It does not wait for one.
     */
    internal fun showPreloadedAd(): Boolean {
        if (!this.initialized) {
            return false
        }
        if(this.destroyed)
        {
            Log.e(TAG, "Called showPreloadedAd on destroyed controller")
            return false
        }
        val adResult = this.adViewLoader.getPreloadedAdView()
        this.processNextAd(adResult)
        return adResult.adView != null
    }

    /**
     * The queued copy is always updated, so a later initialize or resume adds the view even if the
     * controller is not ready yet.
     */
    internal fun addFriendlyObstruction(view: View) {
        if (this.initialized) {
            friendlyObstructions.add(view)
        }
        queuedFriendlyObstructions.add(view)
    }

    internal fun removeFriendlyObstruction(view: View) {
        if (this.initialized) {
            friendlyObstructions.remove(view)
        }
        queuedFriendlyObstructions.remove(view)
    }

    /**
     * Same queuing as friendly obstructions: the shared map is written only after initialization,
     * and the queued map always is.
     */
    internal fun addCustomTargetingValue(key: String, value: String) {
        if (this.initialized) {
            customTargeting[key] = value
        }
        queuedCustomTargeting[key] = value
    }

    internal fun removeCustomTargetingValue(key: String) {
        if (this.initialized) {
            customTargeting.remove(key)
        }
        queuedCustomTargeting.remove(key)
    }

    /**
     * Accepts any LifecycleOwner activity. It returns null and logs when the provider is not
     * injected yet or the activity has no lifecycle.
     */
    private fun getActivityLifecycle(): Lifecycle? {
        return if (this::bannerActivityProvider.isInitialized) {
            val activity = bannerActivityProvider.activity
            if (activity is LifecycleOwner) {
                activity.lifecycle
            } else {
                Log.e(TAG, "lifecycle - activity is not LifecycleOwner: $activity")
                null
            }
        } else {
            Log.e(TAG, "lifecycle - bannerActivityProvider not initialized")
            null
        }
    }

    /**
     * Cancels any scheduled refresh and withdraws this controller's targeting and obstructions. It
     * then destroys the banner, notifies and drops the listener, and nulls the runnable so nothing
     * can be posted again. Finally it points the activity provider back at the root activity.
     */
    fun handleDestroy() {
        destroyed = true
        if (!initialized) {
            BrireNoLog.d(TAG, "onDestroy - skipping because not initialized")
            return
        }
        analytics.track("ANA-d Destroyed", adUnit.id)
        logDebug("onDestroy")
        loadRunnable?.let { handler.removeCallbacks(it) }
        developerData.nextRefreshUpTimeMillis = null
        queuedCustomTargeting.keys.forEach { key ->
            customTargeting.remove(key)
        }
        this.friendlyObstructions.removeAll(this.queuedFriendlyObstructions)

        adView?.destroy()
        adView = null
        adListener?.onDestroy()
        adListener = null
        loadRunnable = null
        adViewLoader.loadingStatusListener = null

        bannerActivityProvider.activity = rootActivityProvider.activity
    }

    internal fun destroy() {
        handleDestroy()
    }

    /**
     * paused is set before the initialization check, so the flag follows the lifecycle even before
     * initialize. While paused, the shared map and set hold none of this controller's entries, and
     * handleResume restores them.
     */
    fun handlePause() {
        paused = true
        if (!initialized) {
            BrireNoLog.d(TAG, "onPause - skipping resume because not initialized")
            return
        }

        adListener?.onPause()

        queuedCustomTargeting.keys.forEach { key ->
            customTargeting.remove(key)
        }
        friendlyObstructions.removeAll(queuedFriendlyObstructions)

        analytics.track("ANA-d Paused", adUnit.id)
        logDebug("onPause")
        loadRunnable?.let { handler.removeCallbacks(it) }
        developerData.nextRefreshUpTimeMillis = null
        adView?.pause()
    }

    /**
     * Unlike a lifecycle pause, this one holds until resume() is called.
     */
    internal fun pause() {
        forcedPaused = true
        handlePause()
    }

    /**
     * The next refresh is timed from the last load. With refreshControlMs 30000 and a load 12000
     * ms ago, it is scheduled in 18000 ms. With a load 45000 ms ago, it runs at once.
     */
    fun handleResume() {
        if (forcedPaused) {
            BrireNoLog.v(TAG, "onResume - skipping resume because forcedPaused = true ")
            return
        }

        paused = false
        if (!initialized) {
            BrireNoLog.d(TAG, "onResume - skipping resume because not initialized")
            return
        }

        customTargeting.putAll(queuedCustomTargeting)
        friendlyObstructions.addAll(queuedFriendlyObstructions)

        adListener?.onResume()

        analytics.track("ANA-d Resumed", adUnit.id)
        logDebug("onResume")
        if (pendingLoadAd) {
            logDebug("Pending call to loadAd")
            loadAd(autoRefresh = shouldAutoRefresh())
            analytics.track("ANA-d Initialized From Resume", adUnit.id)
        }
        adView?.resume()
        if (shouldAutoRefresh()) {
            val elapsedMsSinceLastLoad = SystemClock.elapsedRealtime() - lastLoadElapsedMs
            if (elapsedMsSinceLastLoad > refreshControlMs) {
                scheduleAdLoad(0L)
            } else {
                scheduleAdLoad(refreshControlMs - elapsedMsSinceLastLoad)
            }
        }
    }

    /**
     * Clears the forced pause. It resumes immediately only if the activity is RESUMED; otherwise
     * the observer's onResume resumes it later.
     */
    internal fun resume(autoRefresh: Boolean = true) {
        this.forcedPaused = false
        updateAutoRefresh(autoRefresh)
        val lifecycle = getActivityLifecycle()
        if (lifecycle?.currentState == Lifecycle.State.RESUMED) {
            handleResume()
        } else {
            if (initialized) {
                logger.e(TAG, "resume() called while paused")
                analytics.track("ANA-d Resume While Paused", adUnit.id)
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun testLifecycleDestroy() {
        handleDestroy()
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun testLifecyclePause() {
        handlePause()
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun testLifecycleResume() {
        handleResume()
    }

    /**
     * The observer is removed from the old activity's lifecycle before the provider switches, and
     * a null activity falls back to the root activity. Adding an observer to a lifecycle that is
     * already resumed dispatches onResume right away, which runs handleResume.
     */
    internal fun updateContext(activity: Activity?) {
        if (!this.initialized) {
            Log.e(TAG, "updateContext called before initialization")
            return
        }
        logDebug("updateContext: $activity")
        getActivityLifecycle()?.removeObserver(lifecycleObserver)
        bannerActivityProvider.activity = activity ?: rootActivityProvider.activity
        if (lifecycleAwarenessEnabled) {
            getActivityLifecycle()?.let {
                it.addObserver(lifecycleObserver)
            } ?: also {
                logger.e(TAG, "Unable to add lifecycle observer")
                analytics.track("Lifecycle Observer Failed", adUnit.id)
            }
        }
    }

    /**
     * Disabling clears paused, so runScheduledAdLoad no longer drops refreshes while no lifecycle
     * events arrive. This path only handles ComponentActivity lifecycles.
     */
    internal fun setLifecycleAwarenessEnabled(enabled: Boolean) {
        if (this.lifecycleAwarenessEnabled != enabled) {
            this.lifecycleAwarenessEnabled = enabled
            if (!enabled) {
                paused = false
            }
            if (this.initialized) {
                logger.v(TAG, "setLifecycleAwarenessEnabled - $enabled for ${bannerActivityProvider.activity}")
                val currentContext = bannerActivityProvider.activity
                if (enabled) {
                    val lifecycle = (currentContext as? ComponentActivity)?.lifecycle
                    lifecycle?.addObserver(lifecycleObserver)
                } else {
                    val lifecycle = (currentContext as? ComponentActivity)?.lifecycle
                    lifecycle?.removeObserver(lifecycleObserver) ?: also {
                        logDebug("Unable to disable lifecycle awareness - context: ${bannerActivityProvider.activity}")
                    }
                }
            }
        }
    }

    /**
     * Before injection, only the stored flag counts. After it, true with refreshControlMs 0 gives
     * false.
     */
    private fun shouldAutoRefresh() = if (this::adUnit.isInitialized) autoRefresh && refreshControlMs > 0L else autoRefresh

    private fun updateAutoRefresh(autoRefresh: Boolean) {
        this.autoRefresh = if (this::adUnit.isInitialized) autoRefresh && refreshControlMs > 0L else autoRefresh
    }

    /**
     * Does nothing when auto refresh is off.
     */
    internal fun scheduleAdLoad() {
        if (shouldAutoRefresh()) {
            scheduleAdLoad(refreshControlMs)
        }
    }

    /**
     * removeCallbacks keeps at most one pending run. Handler.postDelayed counts on the
     * uptimeMillis clock, so the recorded next refresh uses that clock too.
     */
    private fun scheduleAdLoad(delayMillis: Long) {
        logDebug("scheduleAdLoad - delayMillis: $delayMillis")
        val runnableHolder = loadRunnable
        if (runnableHolder != null) {
            developerData.nextRefreshUpTimeMillis = SystemClock.uptimeMillis() + delayMillis
            handler.removeCallbacks(runnableHolder)
            handler.postDelayed(runnableHolder, delayMillis)
        }
    }

    private fun updateRefreshControl(refreshControlMs: Long) {
        logDebug("updateRefreshControl - to ms: $refreshControlMs")
        this.refreshControlMs = refreshControlMs
    }

    /**
     * Detaches the view from its parent before destroying it. A null view is ignored.
     */
    internal fun removeAndDestroyAd(adView: AdView?) {
        (adView?.parent as? ViewGroup)?.let {
            logDebug("Removed previously foregrounded banner")
            it.removeView(adView)
        }
        adView?.destroy()
    }

    /**
     * When destroyed, an arriving view is destroyed instead of shown. Adaptive banners use
     * wrap_content width and the adaptive height, while fixed banners use the adSize dimensions;
     * all are converted from dp. This method does not attach the view, but hands it to
     * onAdLoadFinished.
     */
    internal fun processNextAd(adResult: AdResult) {
        logger.v(TAG, "processNextAd - adResult = $adResult, destroyed = $destroyed")

        if (destroyed) {
            adResult.adView?.destroy()
            return
        }
        if (adResult.adView != null) {
            val loadedBanner = adResult.adView
            val oldBanner = adView

            adView = loadedBanner

            val newLayoutParams =
                FrameLayout.LayoutParams(
                    if (adaptiveConfig.isAdaptive) {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        util.getPixelsFromDips(bannerActivityProvider.activity, adSize.widthDp)
                    },
                    if (adaptiveConfig.isAdaptive) {
                        util.getPixelsFromDips(bannerActivityProvider.activity, adaptiveConfig.heightDp.toInt())
                    } else {
                        util.getPixelsFromDips(bannerActivityProvider.activity, adSize.heightDp)
                    }
                )
            newLayoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

            adView?.layoutParams = newLayoutParams

            // The banner starts fully transparent so the animator can fade it from 0 to 1 over
            // TRANSITION_DURATION ms.
            loadedBanner?.alpha = 0f

            // animate fade in show of the new ad view
            val animator = ObjectAnimator.ofFloat(loadedBanner, View.ALPHA, 1f)
            animator.duration = TRANSITION_DURATION
            animator.addListener(ShowNewAdListener(this, oldBanner))
            animator.start()

            logDebug("Preloaded banner added")

            adListener?.onAdLoadFinished(true, loadedBanner)
        } else {
            adListener?.onAdLoadFinished(false, errorCode = adResult.code ?: -1)
        }
        // Runs after every result, success or failure, so interval changes from the delegate apply
        // to the next scheduled refresh.
        updateRefreshControl(refreshRateDelegate.refreshControlMs)
    }

    // Once the new banner has faded in, the previous one is removed and destroyed
    private class ShowNewAdListener(
        private val controller: BrireNoAdViewController,
        private val oldBanner: AdView?
    ) : AnimatorListenerAdapter() {
        /**
         * The old banner is removed only after the fade, so the slot is never empty while the new
         * one appears.
         */
        override fun onAnimationEnd(animation: Animator) {
            controller.removeAndDestroyAd(oldBanner)
        }
    }

    /**
     * The hex hash code tells apart log lines from different controllers that share the same tag.
     */
    internal fun logDebug(msg: String) =
        logger.v(TAG, "(${Integer.toHexString(hashCode())}) $msg")

    companion object {
        // Length in ms of the fade-in of each new banner.
        const val TRANSITION_DURATION = 500L
        // Key and values written for showingDynamicContent: "conversation" when true, "other" when
        // false.
        const val SCREEN_TARGETING_KEY = "screen"
        const val DYNAMIC_CONTENT_SCREEN_TARGETING_VALUE = "conversation"
        const val OTHER_SCREEN_TARGETING_VALUE = "other"
    }
}

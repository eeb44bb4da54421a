/*
 * Owns one ad view that several activities share. initialize creates the view and starts it
 * loading, and attachBanner then moves it into whichever container asks for it. An attach that
 * arrives before initialize is stored and replayed once loading has started. The per-banner calls
 * act only while that banner is the view's current parent. A count of live activities decides when
 * a finishing destroy tears the view down and resets the initialized flag, so that a later
 * initialize builds a fresh view.
 */
package ai.brireno.medialabads2.banners.internal

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.BannerLoadListener
import ai.brireno.medialabads2.banners.DeveloperInfoListener
import ai.brireno.medialabads2.banners.BrireNoAdView
import ai.brireno.medialabads2.banners.BrireNoSharedBanner
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.di.SdkBannerScope
import ai.brireno.medialabads2.util.MLLogger
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.Util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Provider

class SharedBannerController {

    /**
     * The injected fields are filled only inside initialize, so any member that reads them before
     * the first initialize hits an uninitialized lateinit.
     */
    @Inject
    internal lateinit var adaptiveHeightProvider: AdaptiveHeightProvider

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    @SdkBannerScope
    internal lateinit var logger: MLLogger

    @Inject
    @Named("shared_banner_media_lab_ad_view")
    internal lateinit var brireNoAdViewProvider: Provider<BrireNoAdView>

    @Inject
    internal lateinit var util: Util

    /**
     * The developer info listener is held weakly, and it is kept so that initialize can hand it to
     * an ad view created later.
     */
    private var developerInfoListener: WeakReference<DeveloperInfoListener?> = WeakReference(null)
    /**
     * Set by the first initialize and cleared only when the last activity is destroyed while
     * finishing.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Only one deferred attach is held, so a second attachBanner before initialize replaces the
     * first.
     */
    private var pendingAttach: Runnable? = null
    private var loadListener: WeakReference<BannerLoadListener?> = WeakReference(null)
    /**
     * The number of notifyCreated calls minus notifyDestroyed calls.
     */
    private val createdCount: AtomicInteger = AtomicInteger(0)

    private var adView: BrireNoAdView? = null

    internal var isAdaptive: Boolean = false

    internal var showPlaceholder: Boolean = false
        set(value) {
            field = value
            adView?.showPlaceHolder = value
        }

    internal fun addCustomTargetingValueForBanner(
        banner: BrireNoSharedBanner, key: String, value: String
    ) {
        // Per-banner changes are ignored unless this banner is the view's direct parent.
        if (!isBannerAttached(banner)) return

        adView?.addCustomTargetingValue(key, value)
    }

    internal fun addFriendlyObstructionForBanner(banner: BrireNoSharedBanner, view: View) {
        if (!isBannerAttached(banner)) return
        adView?.addFriendlyObstruction(view)

    }

    /**
     * Moves the shared view into container and replaces its targeting, obstructions,
     * dynamic-content flag, load listener and gravity wholesale. The work runs now if initialized,
     * otherwise later. The return value reflects the state at call time, so before initialize it
     * is false because there is no view yet.
     */
    internal fun attachBanner(
        container: ViewGroup,
        friendlyObstructions: Set<View>,
        customTargeting: Map<String, String>,
        isShowingDynamicContext: Boolean?,
        bannerLoadListener: BannerLoadListener?,
        gravity: Int
    ): Boolean {
        BrireNoLog.v(
            CLASSNAME, "attachBanner"
        )
        val r = Runnable {
            logger.v(
                CLASSNAME, "Attaching banner to " + container.context
            )
            adView?.updateContext(container.context as? Activity)
            ((adView?.parent) as? ViewGroup)?.removeView(adView)
            container.addView(adView)
            adView?.clearCustomTargetingValues()
            customTargeting.forEach {
                adView?.addCustomTargetingValue(
                    it.key, it.value
                )
            }
            adView?.clearFriendlyObstructions()
            friendlyObstructions.forEach {
                adView?.addFriendlyObstruction(
                    it
                )
            }
            adView?.isShowingDynamicContent = isShowingDynamicContext
            // Only the most recently attached banner's listener receives load results.
            loadListener = WeakReference(bannerLoadListener)
            (adView?.layoutParams as FrameLayout.LayoutParams).gravity =
                gravity
        }
        if (initialized.get()) {
            r.run()
        } else {
            BrireNoLog.v(
                CLASSNAME, "attachBanner - not ready yet"
            )
            pendingAttach = r
        }
        return adView != null && adView?.visibility == View.VISIBLE
    }

    internal fun clearCustomTargetingValuesForBanner(banner: BrireNoSharedBanner) {
        if (!isBannerAttached(banner)) return
        adView?.clearCustomTargetingValues()
    }

    internal fun clearFriendlyObstructionsForBanner(banner: BrireNoSharedBanner) {
        if (!isBannerAttached(banner)) return
        adView?.clearFriendlyObstructions()
    }

    internal fun initialize(context: Context, showPlaceholder: Boolean, isAdaptive: Boolean) {
        // compareAndSet lets exactly one caller through until notifyDestroyed resets the flag, and
        // repeat calls return early.
        if (!initialized.compareAndSet(
                false, true
            )
        ) {
            BrireNoLog.v(
                CLASSNAME, "Already initialized"
            )
            return
        }
        // Inject dependencies from the SDK component
        Dagger.sdkComponent.inject(this)

        logger.v(
            CLASSNAME, "initialize"
        )

        this.isAdaptive = isAdaptive
        adView = brireNoAdViewProvider.get()
        adView?.apply {
            // With isAdaptive the width is MATCH_PARENT and the height is the provider's dp height
            // in pixels. Otherwise the size is 320 by 50 dp. The adaptive path and the analytics
            // call cast context to Activity.
            layoutParams = FrameLayout.LayoutParams(
                if (this@SharedBannerController.isAdaptive) ViewGroup.LayoutParams.MATCH_PARENT else this@SharedBannerController.util.getPixelsFromDips(
                    context, 320
                ), if (this@SharedBannerController.isAdaptive) this@SharedBannerController.util.getPixelsFromDips(
                    context, this@SharedBannerController.adaptiveHeightProvider.getHeightDp(context as Activity).toInt()
                ) else this@SharedBannerController.util.getPixelsFromDips(
                    context, 50
                )
            )
            // The view is hidden unless the placeholder is shown, and it becomes visible after the
            // first successful load.
            visibility = if (showPlaceholder) View.VISIBLE else View.GONE
            // Pause and resume reach the view through this controller's pause and resume instead.
            setLifecycleAwarenessEnabled(false)
            initialize("singleton",
                AdSize.BANNER,
                showPlaceholder,
                isAdaptive,
                object : BannerLoadListener {
                    // Results are forwarded to whichever load listener the latest attach stored.
                    override fun onLoadFinished(
                        success: Boolean,
                        code: Int
                    ) {
                        BrireNoLog.v(
                            CLASSNAME, "onLoadFinished: $success, $code, $adView"
                        )
                        loadListener.get()?.onLoadFinished(
                            success
                        )
                        if (success) {
                            adView?.visibility = View.VISIBLE
                        }
                    }
                })
        }

        // Hand a listener that was set before initialization to the new ad view
        developerInfoListener.get()?.let {
            adView?.setDeveloperInfoListener(it)
        }
        // Loading starts before any deferred attach runs, so the view is already requesting an ad
        // when it is placed in its container.
        adView?.loadAd()
        analytics.track(
            "Singleton Initialized",
            source = (context as Activity).javaClass.name
        )

        // The scope function makes the Runnable the receiver, so this.run() executes the stored
        // attach.
        pendingAttach?.run {
            logger.v(
                CLASSNAME, "Running delayed attach runnable"
            )
            this.run()
        }
        pendingAttach = null
    }

    /**
     * Must run after initialize, because logger and analytics are injected there.
     */
    internal fun notifyCreated(context: Context) {
        createdCount.incrementAndGet()
        logger.v(
            CLASSNAME,
            "notifyCreated - count: " + createdCount.get() + ", class: " + context.javaClass.name
        )

        analytics.track(
            "ANA-d AVM Activity Created",
            context = context.javaClass.name,
            refId = createdCount.get().toString()
        )
    }

    internal fun notifyDestroyed(isFinishing: Boolean, context: Context) {
        // The view drops its Activity context on every destroy, including the ones that leave it
        // alive.
        adView?.updateContext(null)
        // The view is destroyed only when the count reaches zero and the activity is finishing.
        // For example, two creates give 2, and the first destroy gives 1 and keeps the view. The
        // second destroy gives 0, and if it is finishing the view is destroyed and initialized
        // becomes false. A non-finishing destroy at zero keeps the view.
        if (createdCount.decrementAndGet() <= 0) {
            logger.v(
                CLASSNAME,
                "notifyDestroyed - count: " + createdCount.get() + ", isFinishing: " + isFinishing + ", class: " + context.javaClass.name
            )
            if (isFinishing) {
                adView?.destroy()
                adView = null
                initialized.set(false)
                analytics.track(
                    "ANA-d AVM Soft Destroyed"
                )
            }
        } else {
            logger.v(
                CLASSNAME,
                "notifyDestroyed - count: " + createdCount.get() + ", class: " + context.javaClass.name
            )
        }
        analytics.track(
            "ANA-d AVM Activity Destroyed",
            context = context.javaClass.name,
            refId = createdCount.get().toString()
        )
    }

    internal fun pause() {
        // Before initialize, or after a teardown, this does nothing.
        if (initialized.get()) {
            logger.v(
                CLASSNAME,
                "pause"
            )
            adView?.pause()
        }
    }

    internal fun removeCustomTargetingValueForBanner(banner: BrireNoSharedBanner, key: String) {
        if (!isBannerAttached(banner)) return
        adView?.removeCustomTargetingValue(key)
    }

    internal fun removeFriendlyObstructionForBanner(banner: BrireNoSharedBanner, view: View) {
        if (!isBannerAttached(banner)) return

        adView?.removeFriendlyObstruction(view)

    }

    internal fun resume() {
        // Like pause, this does nothing while not initialized.
        if (initialized.get()) {
            logger.v(
                CLASSNAME,
                "resume"
            )
            adView?.resume()
        }
    }

    internal fun setDeveloperInfoListener(listener: DeveloperInfoListener) {
        // The listener is stored as well as forwarded, so a view built by a later initialize also
        // receives it.
        developerInfoListener = WeakReference(listener)
        adView?.setDeveloperInfoListener(listener)
    }

    internal fun setShowingDynamicContent(
        banner: BrireNoSharedBanner, isShowingDynamicContext: Boolean
    ) {
        if (!isBannerAttached(banner)) return

        adView?.isShowingDynamicContent = isShowingDynamicContext
    }

    fun isBannerAttached(banner: BrireNoSharedBanner): Boolean {
        // A banner counts as attached only when it is the ad view's direct parent.
        return adView != null && adView?.parent == banner
    }

    companion object {
        private const val CLASSNAME = "SharedBannerController"
    }
}

/*
 * Drives ad loading for one AdView and records a single impression once a loaded banner is on
 * screen. initialize injects the controller and its bid manager, then wires the ad loader and APS
 * slot to callback objects that point back here. loadAd allows one request at a time through
 * isLoading, which resetState clears when a request ends. Attach events from the host view keep
 * the attached flag current. Impressions are tracked either on attach with a banner present or
 * through trackImpressionIfAttached.
 */
package ai.brireno.medialabads2.banners.internal

import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData
import ai.brireno.medialabads2.base.AdBaseController
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.di.RootActivityProvider
import android.view.View
import app.ads.internal.AdLoadCaller
import javax.inject.Inject

// Manages ad loading for an AdView and tracks its impression once attached
open class AdViewController : AdBaseController(), View.OnAttachStateChangeListener {
    companion object {
        private const val tag = "AdViewController"
    }

    @Inject
    internal lateinit var adLoader: AdLoader
    @Inject
    internal lateinit var adSize: AdSize
    @Inject
    internal lateinit var developerData: BrireNoAdViewDeveloperData
    @Inject
    internal lateinit var rootActivityProvider: RootActivityProvider
    @Inject
    internal lateinit var user: User

    /**
     * Function objects bound to this controller, supplied as overrides of the base controller's
     * hooks.
     */
    override val callAdLoader: () -> Unit = AdLoadCaller(this)
    override val dropAdRequest: (Int) -> Unit = DropAdRequestAction(this)

    internal lateinit var listener: AdViewControllerListener
    internal var isLoading = false
    internal var bannerView: BannerView? = null
    internal var impressionTracked = false
    private var attached = false

    /**
     * Lets an impression be counted while the view is already attached, so it need not wait for
     * another attach event.
     */
    internal fun trackImpressionIfAttached() {
        if (!impressionTracked && attached) {
            trackImpression()
            impressionTracked = true
        }
    }

    internal fun initialize(component: BannerComponent, adViewId: String, listener: AdViewControllerListener) {
        // Inject
        component.inject(this)

        // Inject Ana Bid Manager
        component.inject(anaBidManager)

        this.listener = listener
        logger.v(tag, "initialize")

        adLoader.initialize(component, adViewId, AdLoaderCallback(this, adViewId))

        initApsSlot(ApsSlotCallback(this))
    }

    internal fun loadAd() {
        // A second call while a request is pending reports failure with the default code 0 and no
        // banner, and leaves the running request alone.
        if (isLoading) {
            logger.e(tag, "Ad request already in progress")
            trackEvent("Ad Attempt Pending", adServer = adServer.toString())
            listener.onAdLoadFinished(false, bannerView = null)
            return
        }
        isLoading = true
        startAdRequest(rootActivityProvider.activity)
    }

    override fun resetState(success: Boolean) {
        isLoading = false
    }

    internal fun destroy() {
        logger.v(tag, "destroy")
        // Marks the controller destroyed before releasing the banner and the loader.
        isDestroyed = true
        bannerView?.destroy()
        adLoader.destroy()
    }

    internal fun pause() {
        logger.v(tag, "pause")
        bannerView?.pause()
    }

    internal fun resume() {
        logger.v(tag, "resume")
        bannerView?.resume()
    }

    interface AdViewControllerListener {
        fun onAdLoadFinished(success: Boolean, code: Int = 0, bannerView: BannerView? = null)
    }

    override fun onViewAttachedToWindow(v: View) {
        attached = true
        // An impression is counted once per controller, on the first attach with a banner
        // loaded; later detach and reattach cycles add none.
        if (!impressionTracked && bannerView != null) {
            trackImpression()
            impressionTracked = true
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        attached = false
    }
}

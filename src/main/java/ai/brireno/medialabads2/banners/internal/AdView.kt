/*
 * Hosts one banner inside a FrameLayout and relays load results to a caller's listener. initialize
 * must run first: it injects dependencies, hands the controller this view's hash code as its id,
 * and registers the controller for attach and detach events. loadAd clears the developer data
 * stored under that same id before asking the controller to load. The controller's callback swaps
 * in the new banner view on success.
 */
package ai.brireno.medialabads2.banners.internal

import ai.brireno.medialabads2.banners.BannerLoadListener
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import android.content.Context
import android.widget.FrameLayout
import javax.inject.Inject

// Created to house the ads provided by the AdLoader
open class AdView(context: Context) : FrameLayout(context) {

    companion object {
        private const val tag = "AdView"
    }

    @Inject
    internal lateinit var logger: BrireNoAdUnitLog
    @Inject
    internal lateinit var developerData: BrireNoAdViewDeveloperData
    @Inject
    internal lateinit var adViewController: AdViewController
    private lateinit var bannerStatusListener: BannerLoadListener

    private val adViewControllerListener = object : AdViewController.AdViewControllerListener {
        override fun onAdLoadFinished(success: Boolean, code: Int, bannerView: BannerView?) {
            logger.v(Companion.tag, "onAdLoadFinished - success = $success, adView = $bannerView")
            // On failure the current children stay, so a banner shown earlier remains visible. On
            // success they are removed first, so only the new banner is shown.
            if (success) {
                removeAllViews()
                addView(bannerView?.getView())
            }
            bannerStatusListener.onLoadFinished(success, code)
        }
    }

    internal open fun initialize(component: BannerComponent, listener: BannerLoadListener) {
        component.inject(this)
        logger.v(Companion.tag, "initialize")
        bannerStatusListener = listener
        val id = hashCode().toString()
        adViewController.initialize(component, id, adViewControllerListener)
        initialized = true
        addOnAttachStateChangeListener(adViewController)
    }

    internal open fun loadAd() {
        val devData = developerData.getDevData(hashCode().toString())
        devData.reset()
        adViewController.loadAd()
    }

    internal open fun destroy() {
        adViewController.destroy()
        removeAllViews()
    }

    internal open fun pause() {
        adViewController.pause()
    }
    internal open fun resume() {
        adViewController.resume()
    }
    internal open fun isLoading(): Boolean {
        // Returns false before initialize without touching the controller, which is not injected
        // until then.
        return initialized && adViewController.isLoading
    }

    private var initialized = false
}

/*
 * A RelativeLayout used as the banner view for an ANA bid that does no ad work itself. Resume,
 * pause, destroy and touch interception are forwarded to eventListener. Configuration, window
 * visibility, visibility and layout changes go to layoutListener after the superclass has handled
 * them. Both listeners are nullable and assigned from outside; while one is unset its events are
 * dropped, and touches are not intercepted.
 */
package ai.brireno.medialabads2.ana

import ai.brireno.medialabads2.banners.internal.BannerAdInfo
import ai.brireno.medialabads2.banners.internal.BannerView
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.util.BrireNoLog

import android.content.Context
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

internal class AnaAdView(context: Context) : 
    RelativeLayout(context),
    BannerView {
    
    /**
     * Each callback runs after RelativeLayout's own handling, with the same arguments the view
     * received.
     */
    internal interface LayoutListener {
        fun onConfigurationChanged(newConfig: Configuration?)
        fun onWindowVisibilityChanged(visibility: Int)
        fun onVisibilityChanged(changedView: View, visibility: Int)
        fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
    }

    /**
     * The value returned by onInterceptTouchEvent becomes this layout's intercept result, which
     * decides whether touches reach child views such as the web view.
     */
    internal interface EventListener {
        fun onResume()
        fun onPause()
        fun onDestroy()
        fun onInterceptTouchEvent(ev: MotionEvent): Boolean
    }

    /**
     * In this class the bid is read only to build bannerAdInfo.
     */
    internal var bid: AnaBid? = null
    internal var layoutListener: LayoutListener? = null
    internal var eventListener: EventListener? = null

    /**
     * The web view is added with no explicit layout params; nothing here sizes or positions it.
     */
    internal fun addWebView(webView: AnaWebView) {
        addView(webView)
    }

    override fun resume() {
        eventListener?.onResume()
    }

    override fun pause() {
        eventListener?.onPause()
    }

    override fun destroy() {
        eventListener?.onDestroy()
    }

    override fun getView(): View {
        return this
    }

    override val bannerAdInfo: BannerAdInfo
        get() = BannerAdInfo(bid?.bidderName.toString())

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The listener is read once into a local; with none set this returns false and children
        // keep getting the touch.
        val listener = eventListener
        return listener?.onInterceptTouchEvent(ev) ?: false
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        layoutListener?.onConfigurationChanged(newConfig)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        BrireNoLog.v(this::class.java.simpleName, "onWindowVisibilityChanged - layoutListener: $layoutListener")
        layoutListener?.onWindowVisibilityChanged(visibility)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        BrireNoLog.v(this::class.java.simpleName, "onVisibilityChanged - layoutListener: $layoutListener")
        layoutListener?.onVisibilityChanged(changedView, visibility)
    }

    /**
     * The short l, t, r, b parameters are passed on as left, top, right and bottom.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        BrireNoLog.v(this::class.java.simpleName, "onLayout - layoutListener: $layoutListener")
        layoutListener?.onLayout(changed, l, t, r, b)
    }

    companion object
}

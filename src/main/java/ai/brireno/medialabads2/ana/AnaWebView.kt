/*
 * A WebView fixed to the pixel size given at construction, with scrolling, zoom and touch focus
 * switched off and JavaScript switched on, that relays its layout, visibility and configuration
 * callbacks to an optional listener. Each override calls the superclass first and then the
 * listener, so the listener sees the view already updated. Third-party cookies are granted only
 * when the view is attached, so changing acceptThirdPartyCookies afterwards has no effect until
 * the next attach.
 */
package ai.brireno.medialabads2.ana

import ai.brireno.medialabads2.util.BrireNoLog
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class AnaWebView(
    context: Context,
    widthPx: Int,
    heightPx: Int,
    internal var acceptThirdPartyCookies: Boolean
) : WebView(context) {
    init {
        // Both sizes are in pixels, not dp, so a caller must convert density-independent sizes
        // before passing them.
        layoutParams = ViewGroup.LayoutParams(widthPx, heightPx)
        isScrollContainer = false
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        scrollBarStyle = SCROLLBARS_OUTSIDE_OVERLAY
        isFocusableInTouchMode = false
        val webSettings = settings
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = false
        webSettings.allowContentAccess = false
        webSettings.setSupportZoom(false)
        webSettings.setGeolocationEnabled(true)
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        // Lets http subresources load inside an https page instead of being blocked.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
    }

    internal interface WebViewLayoutListener {
        fun onLayout(webView: WebView, changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
        fun onVisibilityChanged(changedView: View, visibility: Int)
        fun onConfigurationChanged(newConfig: Configuration?)
    }

    /**
     * Read at every callback, so it can be set or cleared at any time; while it is null, events
     * are only logged or dropped.
     */
    internal var layoutListener: WebViewLayoutListener? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (acceptThirdPartyCookies) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        layoutListener?.onConfigurationChanged(newConfig)
    }

    @Deprecated("Deprecated in Java")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        BrireNoLog.v("AnaWebView", "onLayout - layoutListener: $layoutListener")
        layoutListener?.onLayout(this, changed, left, top, right, bottom)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        BrireNoLog.v("AnaWebView", "onVisibilityChanged - layoutListener: $layoutListener")
        layoutListener?.onVisibilityChanged(changedView, visibility)
    }
}

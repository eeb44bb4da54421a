/*
 * Builds each AnaWebView by passing the context, size and third-party cookie choice straight to
 * its constructor.
 */
package ai.brireno.medialabads2.ana

import android.content.Context

/**
 * Creates the web views that ANA creatives render in; injected so that tests can hand in their own.
 */
internal class AnaWebViewFactory {

    internal fun getAnaWebView(
        context: Context,
        webWidth: Int,
        webHeight: Int,
        acceptThirdPartyCookies: Boolean
    ): AnaWebView = AnaWebView(context, webWidth, webHeight, acceptThirdPartyCookies)
}

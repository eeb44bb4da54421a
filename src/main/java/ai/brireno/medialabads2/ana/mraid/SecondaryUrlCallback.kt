/*
 * Handles the reply for an MRAID secondary URL. On success, work posted to the helper's handler
 * loads the returned HTML into a new web view and expands it, while failures are only logged. View
 * state is read from and written to the shared MraidHelper.
 */
package ai.brireno.medialabads2.ana.mraid

import java.io.IOException
import app.ads.internal.ViewState
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class SecondaryUrlCallback(private val helper: MraidHelper) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        helper.logger.e("MraidHelper", "Failed to load secondary url: $e")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // The body is read before the status check; an IOException while reading is caught
            // below and logged.
            val responseData = response.body!!.string()
            if (response.isSuccessful) {
                helper.logger.v("MraidHelper", "loadSecondaryUrl - success")
                // View work is posted to the helper's handler rather than run on OkHttp's callback
                // thread.
                helper.handler.post { expandSecondaryWebView(helper, responseData) }
            } else {
                helper.logger.e("MraidHelper", "Failed to load secondary url: $response")
            }
        } catch (e: IOException) {
            helper.logger.e("MraidHelper", "Failed to load secondary url: $e")
        }
    }

    private fun expandSecondaryWebView(helper: MraidHelper, responseData: String) {
        // Remove the resizeView before adding the main webView to the adContainer
        if (helper.viewState == ViewState.RESIZED) {
            helper.removeResizeView()
            // webView1 goes back in the container at the container's size, which undoes the resize
            // before the second view expands.
            helper.adContainer.addView(helper.webView1)
            helper.webView1.layoutParams.width = helper.adContainer.width
            helper.webView1.layoutParams.height = helper.adContainer.height
        }

        helper.webView1.webChromeClient = null
        helper.logger.v("MraidHelper", "loadSecondaryUrl - expanding webView2")
        val webView2 = helper.anaWebViewFactory.getAnaWebView(
            helper.context,
            helper.screenSize.width,
            helper.screenSize.height,
            helper.adUnitConfigManager.acceptThirdPartyCookies
        )
        webView2.layoutListener = helper.webViewLayoutListener
        webView2.webViewClient = helper.anaWebViewClient
        webView2.webChromeClient = helper.anaWebChromeClient
        webView2.loadDataWithBaseURL(helper.baseUrl, responseData, "text/html", "UTF-8", null)
        // currentWebView must point at the new view before expandView, which receives it;
        // secondaryWebView and pendingExpand are set before that call too.
        helper.currentWebView = webView2
        helper.omHelper.registerAdView(webView2)
        helper.secondaryWebView = webView2
        helper.pendingExpand = true
        helper.expandView(helper.currentWebView)
    }
}

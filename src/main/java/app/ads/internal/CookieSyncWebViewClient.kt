/*
 * Watches the cookie sync page load, logging its start and finish and turning each kind of load
 * failure into one error log plus an analytics event. Network, HTTP, SSL and auth callbacks each
 * reduce their details to a code, message and URL for the shared reporter. Every override calls
 * the default implementation first.
 */
package app.ads.internal

import ai.brireno.medialabads2.CookieSynchronizer
import ai.brireno.medialabads2.util.BrireNoLog
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewClient implementation that handles reporting of errors in the WebView 
 */
internal class CookieSyncWebViewClient(
    private val synchronizer: CookieSynchronizer
) : WebViewClient() {

    /**
     * Message and URL go only into the log; the analytics event carries just the code, as text, so
     * 404 becomes "404".
     */
    private fun reportSyncError(code: Int, message: String, url: String) {
        BrireNoLog.e(
            "CookieSynchronizer",
            "ANA cookie sync error - code: $code message: $message url: $url"
        )

        synchronizer.analytics.track(
            event = "ANA Cookie Sync Error",
            errorCode = "$code",
            component = "ANA",
        )
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Tracked regardless of whether an error was reported for this load.
        synchronizer.analytics.track(event = "ANA Cookie Sync Finished")

        BrireNoLog.v("CookieSynchronizer", "onPageFinished: $url")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        BrireNoLog.v("CookieSynchronizer", "onPageStarted: $url")
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // Legacy callback; errorCode is a WebViewClient ERROR_ constant, and null texts become
        // empty strings.
        super.onReceivedError(view, errorCode, description, failingUrl)
        reportSyncError(errorCode, description.orEmpty(), failingUrl.orEmpty())
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ) {
        // The default implementation cancels the auth request; -1 stands in for the missing status
        // code.
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
        reportSyncError(-1, "auth request", host.orEmpty())
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)

        if (errorResponse != null) {
            // With no request, toString on the null URL yields the text "null".
            reportSyncError(errorResponse.statusCode, errorResponse.reasonPhrase, request?.url.toString())
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The default implementation cancels the load; the code is the primary SslError constant.
        super.onReceivedSslError(view, handler, error)
        if (error != null) {
            reportSyncError(error.primaryError, error.toString(), error.url)
        }
    }

    /**
     * Request-based variant from API 23, called for subresource failures as well as the main page.
     */
    @TargetApi(23)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        if (error != null) {
            reportSyncError(error.errorCode, error.description.toString(), request?.url.toString())
        }
    }

}

/*
 * Loads a consent page into a new WebView with JavaScript enabled and reports once whether the
 * main page loaded or failed. The error callbacks on CmpWebViewClient only record a code and a
 * description in shared fields. The outcome is reported by whichever comes first: onPageFinished,
 * or CmpWebChromeClient.onProgressChanged at 100. The pageFinished flag guards that single report.
 * Navigations to CMP_HOST are intercepted so that the d query value reaches consentStatusListener.
 * A CMP_SCHEME navigation also finishes consentActivity and is kept out of the WebView.
 */
package ai.brireno.medialabcmp

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.util.Pair
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RestrictTo

import javax.inject.Inject

import sh.whisper.eventtracker.EventTracker

private const val TAG = "CmpConsentWebViewLoader"

/**
 * Implement a web view to load the CMP consent popup
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
open class ConsentWebViewLoader {
    /**
     * Set only by init; reading it earlier throws because it is lateinit.
     */
    lateinit var url: String
        private set

    internal var consentActivity: ConsentActivity? = null
    internal var consentStatusListener: ConsentStatusListener? = null
    /**
     * Becomes true only after a load completes with no recorded error.
     */
    internal open var isReady: Boolean = false
    private lateinit var webView: WebView
    /**
     * Shared by both clients so the load result is reported at most once; nothing in this class
     * resets it.
     */
    private var pageFinished: Boolean = false
    /**
     * Set by the error callbacks and read when the load completes; errorCode stays null if the
     * platform passed no error object.
     */
    private var hasError: Boolean = false
    private var errorCode: Int? = null
    private var errorDescription: String? = null


    @Inject
    internal lateinit var eventTracker: EventTracker

    /**
     * The WebView is destroyed only when the attached activity is finishing; otherwise it survives
     * and only the activity reference is cleared.
     */
    internal fun destroy() {
        if (consentActivity?.isFinishing == true) {
            webView.destroy()
        }
        consentActivity = null;
    }

    /**
     * Returns null before init has created the WebView, instead of throwing on the lateinit field.
     */
    internal open fun getWebView(): WebView? {
        return if (::webView.isInitialized) {
            return webView
        } else {
            null
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    internal open fun init(context: Context, url: String, listener: ConsentActivityLoadListener) {
        this.url = url
        webView = WebView(context)
        // Both clients are attached before loadUrl, so no callback of this load is missed.
        webView.webViewClient = CmpWebViewClient(listener)
        webView.webChromeClient = CmpWebChromeClient(listener)

        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)
    }

    inner class CmpWebViewClient(val listener: ConsentActivityLoadListener) :
        WebViewClient() {
        /**
         * Last URI seen by handleConsentUri, used to skip a URI equal to the previous one.
         */
        private var lastUrl: String = ""

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The chrome client may already have reported at progress 100; returning here keeps
            // the listener from getting a second result.
            if (pageFinished) {
                return
            }
            if (hasError) {
                eventTracker.trackEvent("CMP CCUI Load Failed", Pair("extra", errorCode))
                listener.onLoadFailed(errorCode, errorDescription)
            } else {
                isReady = true
                eventTracker.trackEvent("CMP CCUI Load Succeeded")
                listener.onLoadSucceeded()
                BrireNoLog.e(TAG, "onPageFinished")
            }
            pageFinished = true
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            rerror: WebResourceError?
        ) {
            super.onReceivedError(view, request, rerror)
            // Subresource failures are ignored. A null request counts as the main frame, because
            // null == false is false.
            if (request?.isForMainFrame == false) {
                return
            }
            hasError = true
            errorCode = rerror?.errorCode
            errorDescription = rerror?.description?.toString()
            BrireNoLog.e(TAG, "onReceivedError - $errorCode + $errorDescription")
        }

        /**
         * This overload carries no frame information, so every error it receives is recorded.
         */
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            hasError = true
            this@ConsentWebViewLoader.errorCode = errorCode
            errorDescription = description
            BrireNoLog.e(TAG, "onReceivedError - $errorCode + $errorDescription")
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            if (request?.isForMainFrame == false) {
                return
            }
            hasError = true
            // For HTTP failures the code is the status, for example 404, and the description is
            // its reason phrase.
            errorCode = errorResponse?.statusCode
            errorDescription = errorResponse?.reasonPhrase
            BrireNoLog.e(TAG, "onReceivedHttpError - $errorCode + $errorDescription")
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // super decides what happens to the connection; here only the SslError's primary error
            // is kept as the code.
            super.onReceivedSslError(view, handler, error)
            hasError = true
            errorCode = error?.primaryError
            errorDescription = "SSL Error"
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            BrireNoLog.v(TAG, "shouldOverrideUrlLoading - $request")
            // A URI consumed by handleConsentUri returns true so the WebView does not navigate;
            // anything else gets the default decision.
            request?.url?.let {
                if (handleConsentUri(it)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
            return super.shouldOverrideUrlLoading(view, request) // Catch anything else
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            BrireNoLog.v(TAG, "shouldOverrideUrlLoading - $url")
            url?.let {
                val consentUri = Uri.parse(it)
                if (handleConsentUri(consentUri)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
            return super.shouldOverrideUrlLoading(view, url) // Catch anything else
        }

        /**
         * Example: a URI with scheme CMP_SCHEME, host CMP_HOST and d=abc sends abc to
         * consentStatusListener, finishes consentActivity and returns true. The same host under
         * another scheme forwards abc but returns false, so the page still loads. A URI equal to
         * the previous one, or with another host, returns false and forwards nothing.
         */
        private fun handleConsentUri(uri: Uri): Boolean {
            if (lastUrl != uri.toString()) {
                lastUrl = uri.toString()
                if (uri.host == CMP_HOST) {
                    val removeMe = uri.scheme == CMP_SCHEME
                    val data = uri.getQueryParameter(DATA_QUERY_PARAM)
                    BrireNoLog.v(TAG, "shouldOverrideUrlLoading - $data")
                    data?.let {
                        consentStatusListener?.onConsentStatusChanged(it)
                    }
                    if (removeMe) {
                        consentActivity?.finish()
                    }
                    return removeMe
                }
            }
            return false
        }
    }

    /**
     * A second completion signal that reports the same outcome as onPageFinished when progress
     * reaches 100 first.
     */
    inner class CmpWebChromeClient(val listener: ConsentActivityLoadListener) :
        WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress == 100 && !pageFinished) {
                if (hasError) {
                    eventTracker.trackEvent("CMP CCUI Load Failed", Pair("extra", errorCode))
                    listener.onLoadFailed(errorCode, errorDescription)
                } else {
                    isReady = true
                    eventTracker.trackEvent("CMP CCUI Load Succeeded")
                    listener.onLoadSucceeded()
                }
                pageFinished = true
            }
        }
    }

    /**
     * Receives the raw d query value from a CMP_HOST navigation, without parsing it.
     */
    interface ConsentStatusListener {
        fun onConsentStatusChanged(newConsentData: String)
    }

    companion object {
        /**
         * The scheme, host and query parameter that handleConsentUri matches; changing them
         * changes which navigations are intercepted.
         */
        const val CMP_SCHEME = "consent"
        const val CMP_HOST = "privacy.media-lab.ai"
        const val DATA_QUERY_PARAM = "d"
    }
}

/*
 * For each URL in the list, tracks a start event, asks the injected provider for a WebView and
 * loads the URL with a CookieSyncWebViewClient bound to this object. A null WebView is tracked as
 * a failure instead. Both fields are injected and must be set before synchronize runs.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.analytics.Analytics
import android.webkit.WebView
import app.ads.internal.CookieSyncWebViewClient
import javax.inject.Inject
import javax.inject.Provider

internal open class CookieSynchronizer {

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    internal lateinit var webViewProvider: Provider<WebView>

    internal fun synchronize(urls: ArrayList<String>?) {
        // A null list does nothing; each URL gets its own WebView request.
        urls?.forEach { url ->
            analytics.track("ANA Cookie Sync Started")
            webViewProvider.get()
                ?.let {
                    it.webViewClient = CookieSyncWebViewClient(this)
                    it.loadUrl(url)
                }
                ?: run { analytics.track("Provide WebView Failed") }
        }
    }

    companion object
}

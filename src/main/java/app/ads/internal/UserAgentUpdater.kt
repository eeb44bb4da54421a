/*
 * Reads the WebView's default user agent, stores it on the shared provider, hands it to every
 * waiting listener and then clears the list, all under the provider's lock.
 */
package app.ads.internal

import ai.brireno.medialabads2.network.WebSettingsWrapper
import ai.brireno.medialabads2.network.WebUserAgentProvider
import android.content.Context
import android.os.SystemClock
import android.util.Log

/**
 * Gets the default user agent from the WebView settings and updates
 * WebUserAgentProvider with it
 */
internal class UserAgentUpdater(
    private val settings: WebSettingsWrapper,
    private val context: Context,
    private val provider: WebUserAgentProvider
) {

    fun update() {
        try {
            val userAgentString = settings.getDefaultUserAgent(context)
            synchronized(provider) {
                provider.userAgent = userAgentString
                // Elapsed time since the provider's start, e.g. start at 1000 ms and now 1250 ms
                // gives 250.
                val executionTime = SystemClock.uptimeMillis() - provider.startTime
                provider.listeners.forEach { listener ->
                    listener.onReceiveValue(provider.userAgent)
                    // Tracked once per listener, so three waiting listeners record the event three
                    // times.
                    provider.analytics.track(
                        "Waiting for User Agent Completed",
                        executionTime = executionTime,
                    )
                }
                provider.listeners.clear()

            }
        } catch (exception: Exception) {
            // On any exception the user agent stays unchanged and listeners keep waiting;
            // UnsupportedOperationException is not even logged.
            if (exception !is UnsupportedOperationException) {
                Log.e("WebUserAgentProvider", "$exception")
            }

        }

    }
}

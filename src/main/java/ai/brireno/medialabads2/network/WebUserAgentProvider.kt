/*
 * Loads the default WebView user agent once, on a background coroutine started at construction.
 * getUserAgent answers at once if the value is known and otherwise queues the callback. When
 * loading ends, the value is stored and handed to every queued callback under the instance lock.
 * The stored value and the queue share that lock, so a callback is either queued before delivery
 * or answered directly, never missed.
 */
package ai.brireno.medialabads2.network

import ai.brireno.medialabads2.analytics.Analytics
import android.content.Context
import android.os.SystemClock
import android.webkit.ValueCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebUserAgentProvider(
    context: Context,
    webSettings: WebSettingsWrapper,
    private val analytics: Analytics,
) {

    @Volatile
    internal var userAgent: String? = null
    private var userAgentRequestTime: Long = 0
    private val listeners = mutableSetOf<ValueCallback<String>>()

    init {
        // Load the default user agent off the main thread and hand it to everyone waiting for it
        CoroutineScope(Dispatchers.Default).launch {
            val defaultUserAgent = webSettings.getDefaultUserAgent(context)
            // Locks the same monitor that @Synchronized uses on getUserAgent.
            synchronized(this@WebUserAgentProvider) {
                userAgent = defaultUserAgent
                // Queued callbacks run here on a Default-dispatcher thread, while immediate ones
                // run on the caller's thread.
                listeners.forEach { it.onReceiveValue(defaultUserAgent) }
                listeners.clear()
            }
        }
    }

    @Synchronized
    fun getUserAgent(callback: ValueCallback<String>) {
        if (userAgent != null) {
            callback.onReceiveValue(userAgent)
        } else {
            userAgentRequestTime = SystemClock.uptimeMillis()
            analytics.track("Waiting for User Agent")
            listeners.add(callback)
        }
    }
}

/*
 * Wraps the static WebSettings.getDefaultUserAgent call in an instance method that callers can be
 * given.
 */
package ai.brireno.medialabads2.network

import android.content.Context
import android.webkit.WebSettings

class WebSettingsWrapper {

    fun getDefaultUserAgent(context: Context) : String {
        return WebSettings.getDefaultUserAgent(context)
    }
}

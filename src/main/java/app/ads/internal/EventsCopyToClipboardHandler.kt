/*
 * Shows an events message in the view's description. When the message is non-empty, it also copies
 * it to the clipboard and confirms with a short snackbar.
 */
package app.ads.internal

import ai.brireno.medialabads2.ui.sdk.logs.AssemblyEventsView
import ai.brireno.medialabads2.util.Util
import com.google.android.material.snackbar.Snackbar

class EventsCopyToClipboardHandler(private val view : AssemblyEventsView) : (String?) -> Unit {
    override fun invoke(message: String?) {
        view.binding?.tvDesc?.text = message
        // A null or empty message still replaces the description text but skips copying.
        if ( !message.isNullOrEmpty()) {
            Util.copyToClipboard(view.context, "events", message)
            Snackbar.make( view, "Copied to clipboard", Snackbar.LENGTH_SHORT).show()
        }
    }
}

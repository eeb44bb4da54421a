/*
 * Writes the headers into the edit text, then forwards them to the change handler so the options
 * model gets them too.
 */
package app.ads.internal

import ai.brireno.medialabads2.ui.sdk.options.MLTestHeaderEditText

class TestHeaderTextBinder(private val text: MLTestHeaderEditText, private val listener: TestHeadersChangeHandler) : (String?) -> Unit {
    override fun invoke(headers: String?) {
        text.setText(headers)
        listener.invoke(headers)
    }
}

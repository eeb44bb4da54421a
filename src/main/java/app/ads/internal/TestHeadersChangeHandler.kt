/*
 * Copies changed test headers into the options view's model. It is ignored when the view has no
 * model.
 */
package app.ads.internal

import ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsView

class TestHeadersChangeHandler(private val view : AssemblyOptionsView): (String?) -> Unit {
    override fun invoke(headers: String?) {
        view.viewModel?.let { it.testHeaders = headers }
    }
}

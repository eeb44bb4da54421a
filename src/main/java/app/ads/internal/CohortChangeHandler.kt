/*
 * Copies a changed cohort into the options view's model. It does nothing when the view has no
 * model.
 */
package app.ads.internal

import ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsView

class CohortChangeHandler(private val view : AssemblyOptionsView): (String?) -> Unit {
    override fun invoke(cohort: String?) {
        view.viewModel?. let { it.cohort = cohort }
    }
}

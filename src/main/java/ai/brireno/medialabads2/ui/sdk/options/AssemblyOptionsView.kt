/*
 * Debug options panel whose view model comes from AssemblyOptionsViewItem over the default shared
 * preferences, with setupViews wiring each control to one view-model property. Text fields get
 * done actions, and the uid button is set up once analytics returns the uid. Both toggle groups
 * share one listener that routes button ids to onToggleChecked, which writes the matching flag.
 * setupViews attaches that listener before it checks the buttons whose flags are on, so restoring
 * state also runs through onToggleChecked and writes back the same values.
 */
package ai.brireno.medialabads2.ui.sdk.options

import ai.brireno.medialabads2.BrireNoAds
import ai.brireno.medialabads2.R
import ai.brireno.medialabads2.databinding.AssemblyOptionsViewBinding
import ai.brireno.medialabads2.util.Util
import ai.brireno.medialabanalytics.BrireNoAnalytics
import ai.brireno.medialabanalytics.UidListener
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.databinding.BindingAdapter
import androidx.preference.PreferenceManager
import app.ads.internal.CohortChangeHandler
import app.ads.internal.TestHeaderTextBinder
import app.ads.internal.TestHeadersChangeHandler
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.snackbar.Snackbar
import com.brireno.dynamic.DynamicViewItem
import com.brireno.dynamic.ViewModelBinderLayout

/**
 * Preference keys; DebugOptionsDelegate reads cohort, APS test, logging, video progress and
 * developer mode under these names from the preferences the view passes in.
 */
const val KEY_TEST_HEADERS = "ai.brireno.medialabads2.KEY_TEST_HEADER"
const val KEY_COHORT = "ai.brireno.medialabads2.KEY_COHORT"
const val KEY_FCAP = "ai.brireno.medialabads2.KEY_FCAP"
const val KEY_APS_TEST = "ai.brireno.apstst"
const val KEY_LOGGING = "ai.brireno.logging"
const val KEY_VIDEO_PROGRESS = "ai.brireno.medialabads2.KEY_VIDEO_PROGRESS"
const val KEY_DEVELOPER_MODE = "ai.brireno.dev_mode"

/**
 * Lets a layout assign the panel's view model through the bindAssemblyOptionsViewModel attribute;
 * null is stored as is.
 */
@BindingAdapter("bindAssemblyOptionsViewModel")
fun AssemblyOptionsView.bindAssemblyOptionsViewModel(assemblyOptionsViewModel: AssemblyOptionsViewModel?) {
    viewModel = assemblyOptionsViewModel
}

class AssemblyOptionsView @JvmOverloads constructor(
    ctx: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ViewModelBinderLayout<AssemblyOptionsViewBinding, AssemblyOptionsViewModel>(ctx, attr, defStyle) {

    /**
     * Inflated at construction; every use below goes through a safe call, so a null binding skips
     * that step.
     */
    override var binding: AssemblyOptionsViewBinding? =
        AssemblyOptionsViewBinding.inflate(LayoutInflater.from(context), null, true)

    override fun createViewModel(): DynamicViewItem {
        val sp = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        return AssemblyOptionsViewItem(sp)
    }

    override fun setupViews() {
        binding?.editTextHeader?.let { headerText ->
            headerText.setupHeaderEditText(TestHeadersChangeHandler(this))
        }

        // Shows the stored cohort before the done action is installed; a null cohort leaves the
        // field empty.
        binding?.editTextCohort?.let { cohortText ->
            cohortText.setText(viewModel?.cohort)
            cohortText.setDoneAction(
                DoneConfig(
                    "Cohort cleared",
                    "Cohort set. Restart app.",
                    CohortChangeHandler(this)
                )
            )
        }

        // The uid arrives through a callback, so the button is enabled and gets its click handler
        // only then, with the binding looked up at that time.
        BrireNoAnalytics.instance.getUid(object : UidListener {
            override fun onUidReady(uid: String) {
                binding?.buttonUid?.let { button ->
                    button.isEnabled = true
                    button.setOnClickListener { _ ->
                        val ctx = button.context
                        Util.copyToClipboard(
                            ctx,
                            "uid",
                            uid
                        )
                        Snackbar.make(button, "Copied uid = ${button.text}", Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        })

        // One listener serves both groups, so button ids must be unique across them for
        // onToggleChecked to route them.
        val listener = MaterialButtonToggleGroup.OnButtonCheckedListener { _, checkedId, isChecked ->
            onToggleChecked(checkedId, isChecked)
        }
        binding?.dynamicOptions?.addOnButtonCheckedListener(listener)
        binding?.dynamicAdOptions?.addOnButtonCheckedListener(listener)

        // Resets stored consent through the ads SDK; the toast asks for a relaunch.
        binding?.btnResetCmp?.let {
            it.setOnClickListener {
                BrireNoAds.instance.resetCmpStatusForTests()
                Toast.makeText(context, "Consent Reset. Relaunch app.", Toast.LENGTH_LONG).show()
            }
        }

        // Only flags that are on get checked, and the rest keep the layout's state. Each check
        // fires the attached listener with isChecked true, which rewrites the same value.
        val apsTestOn = (viewModel?.isTestingAps == true)
        if (apsTestOn) {
            binding?.dynamicOptions?.check(R.id.button_amazon)
        }

        val loggingViewModelOn = viewModel?.isLoggingEnable == true
        if (loggingViewModelOn) {
            binding?.dynamicOptions?.check(R.id.toggle_logging)
        }

        if(viewModel?.isFreqCapEnable == true) {
            binding?.dynamicOptions?.check(R.id.toggle_fcap)
        }

        if(viewModel?.isAdProgressEnable == true) {
            binding?.dynamicAdOptions?.check(R.id.btnProgress)
        }

        if(viewModel?.isAdViewDevModeEnable == true) {
            binding?.dynamicAdOptions?.check(R.id.btnDevMode)
        }
    }

    /**
     * Has the DialogInterface.OnClickListener shape, so it can be passed by reference as the
     * positive button action.
     */
    private fun onGotItClicked(dialogInterface: DialogInterface, which: Int) {
        // Nothing to do; the dialog dismisses itself.
    }

    private fun onToggleChecked(
        @IdRes checkedId: Int,
        isChecked: Boolean
    ) {
        when (checkedId) {
            R.id.toggle_fcap -> {
                this.viewModel?.isFreqCapEnable = isChecked
            }
            R.id.button_amazon -> {
                // Returns when the stored value already matches, so restoring the button in
                // setupViews or a repeated event shows no dialog or snackbar.
                if (this.viewModel?.isTestingAps == isChecked) {
                    return
                }

                // Saved before any prompt, so the flag holds however the dialog is dismissed.
                this.viewModel?.isTestingAps = isChecked
                if (isChecked) {
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle("Amazon Testing Enabled")
                        .setMessage("Amazon testing requires a side-loaded APK. Force quit and restart.")
                        .setPositiveButton("Got it", ::onGotItClicked)
                        .create()
                        .show()
                } else {
                    // Turning APS testing off only shows a snackbar on this view.
                    Snackbar.make(this, "Amazon test mode toggled. Restart app.", Snackbar.LENGTH_LONG).show()
                }
            }
            R.id.toggle_logging -> {
                this.viewModel?.isLoggingEnable = isChecked
            }
            R.id.btnProgress -> {
                this.viewModel?.isAdProgressEnable = isChecked
            }
            R.id.btnDevMode -> {
                this.viewModel?.isAdViewDevModeEnable = isChecked
            }
        }
    }

    /**
     * The controller is bound before the done action, so the header binder can reach the view
     * model through the field's controller.
     */
    fun MLTestHeaderEditText.setupHeaderEditText(textChangeListener: TestHeadersChangeHandler) {
        // viewModel may still be null here; the field's controller then reads as null.
        bindController(viewModel)
        setDoneAction(DoneConfig(
            "Test headers cleared",
            "Test headers set",
            TestHeaderTextBinder(this, textChangeListener)
        ))
    }
}

/*
 * Binds an environment chooser to EnvironmentSetupViewModel. The binding adapter receives the view
 * model from layout data binding, and createViewModel builds the item that supplies one over the
 * default shared preferences. setupViews fills a spinner with the environment names and shows the
 * current base URL. Choosing a spinner entry only changes the displayed URL. The apply button
 * writes the entry to the view model, which persists it, and shows a snackbar asking for a
 * restart.
 */
package ai.brireno.medialabads2.ui.sdk.environment

import ai.brireno.medialabads2.databinding.AssemblyEnvViewBinding
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import androidx.databinding.BindingAdapter
import androidx.preference.PreferenceManager
import com.brireno.dynamic.DynamicViewItem
import com.brireno.dynamic.ViewModelBinderLayout
import com.google.android.material.snackbar.Snackbar

@BindingAdapter("bindAssemblyEnvironmentSetupViewModel")
fun AssemblyEnvironmentSetupView.bindAssemblyEnvironmentSetupViewModel(viewModel: EnvironmentSetupViewModel?) {
    this.viewModel = viewModel
}

/**
 * Debug option: a spinner of the backend environments with the base URL of the one shown, and a
 * button that saves the choice.
 */
class AssemblyEnvironmentSetupView @JvmOverloads constructor(
    ctx: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ViewModelBinderLayout<AssemblyEnvViewBinding, EnvironmentSetupViewModel>(ctx, attr, defStyle) {

    override var binding: AssemblyEnvViewBinding? =
        AssemblyEnvViewBinding.inflate(LayoutInflater.from(context), null, true)

    override fun createViewModel(): DynamicViewItem {
        // The application context's default preferences are the same file wherever this view is
        // created.
        val sp = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        return EnvironmentSetupViewItem(sp)
    }

    override fun setupViews() {
        val model = viewModel ?: return
        val binding = binding ?: return
        val environments = model.environments
        binding.envSpinners.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            environments.map { it.name }
        )
        // When the current environment is not found in the list, indexOf returns -1 and
        // coerceAtLeast(0) selects the first entry. The path field still shows the current
        // environment's base URL.
        binding.envSpinners.setSelection(environments.indexOf(model.selectedEnv).coerceAtLeast(0))
        binding.pathView.setText(model.selectedEnv.baseUrl)
        binding.envSpinners.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                // Only updates the displayed URL; nothing is saved until the apply button is
                // pressed.
                binding.pathView.setText(environments[position].baseUrl)
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) = Unit
        }
        binding.applyButton.setOnClickListener {
            // selectedItemPosition is -1 when nothing is selected, and coercing it to 0 saves the
            // first environment in that case.
            val env = environments[binding.envSpinners.selectedItemPosition.coerceAtLeast(0)]
            model.selectedEnv = env
            Snackbar.make(this, "Environment set to ${env.name}. Restart app.", Snackbar.LENGTH_LONG).show()
        }
    }
}

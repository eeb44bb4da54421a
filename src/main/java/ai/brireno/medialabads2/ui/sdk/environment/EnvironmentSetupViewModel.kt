/*
 * Gives the setup view the environment list and the current choice. All reads and writes of the
 * choice go through a DefaultEnvironmentDelegate over the given preferences.
 */
package ai.brireno.medialabads2.ui.sdk.environment

import ai.brireno.medialabads2.BR
import ai.brireno.medialabads2.R
import ai.brireno.medialabads2.data.ENVIRONMENTS
import ai.brireno.medialabads2.data.MLEnvironment
import android.content.SharedPreferences
import com.brireno.dynamic.DynamicViewModel

/**
 * Lists the backend environments and saves the one picked; the SDK uses it from its next start.
 */
class EnvironmentSetupViewModel(preferences: SharedPreferences) :
    DynamicViewModel(R.layout.assembly_env_layout) {

    private val delegate = DefaultEnvironmentDelegate(preferences)

    override val variableId: Int = BR.obj

    val environments: List<MLEnvironment>
        get() = ENVIRONMENTS

    /**
     * Nothing is cached: every read goes to the delegate, so it reflects the preferences at that
     * moment, including a stored custom URL.
     */
    var selectedEnv: MLEnvironment
        get() = delegate.selectedEnv
        set(value) {
            delegate.selectedEnv = value
        }
}

/*
 * View model for the options layout; every DebugOptionsController property is delegated to a
 * DebugOptionsDelegate over the given preferences.
 */
package ai.brireno.medialabads2.ui.sdk.options

import ai.brireno.medialabads2.BR
import ai.brireno.medialabads2.R
import android.content.SharedPreferences
import com.brireno.dynamic.DynamicViewModel

class AssemblyOptionsViewModel(
    sharedPreferences: SharedPreferences
) : DynamicViewModel(R.layout.assembly_options_layout), DebugOptionsController by DebugOptionsDelegate(sharedPreferences) {
    override val variableId = BR.obj
}

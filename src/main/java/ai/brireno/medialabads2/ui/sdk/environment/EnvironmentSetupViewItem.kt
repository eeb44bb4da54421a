/*
 * Describes the environment setup item to the dynamic view framework. It provides a factory that
 * builds EnvironmentSetupViewModel over the given preferences, and the class and key under which
 * that model is looked up.
 */
package ai.brireno.medialabads2.ui.sdk.environment

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brireno.dynamic.DynamicViewItem
import com.brireno.dynamic.DynamicViewModel

class EnvironmentSetupViewItem(
    val sharedPreferences: SharedPreferences
) : DynamicViewItem {

    override val viewModelFactory: ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory ignores modelClass and always builds an EnvironmentSetupViewModel,
                // so the cast holds only when that class is requested.
                @Suppress("UNCHECKED_CAST")
                return EnvironmentSetupViewModel(sharedPreferences) as T
            }
        }

    override val viewModelKey: String
        get() = EnvironmentSetupViewModel::class.simpleName!!

    override val viewModelClass: Class<out DynamicViewModel>
        get() = EnvironmentSetupViewModel::class.java
}

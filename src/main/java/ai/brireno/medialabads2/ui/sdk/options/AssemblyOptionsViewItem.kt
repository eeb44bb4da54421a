/*
 * Gives the dynamic layout framework a factory, key and class for AssemblyOptionsViewModel, built
 * from the preferences passed in.
 */
package ai.brireno.medialabads2.ui.sdk.options

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brireno.dynamic.DynamicViewItem
import com.brireno.dynamic.DynamicViewModel
import com.brireno.dynamic.ViewModelFactory

class AssemblyOptionsViewItem(
    val sharedPreferences: SharedPreferences
) : DynamicViewItem {
    init {
        ViewModelFactory
    }

    override val viewModelFactory: ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            // Ignores modelClass and always returns a new AssemblyOptionsViewModel over these
            // preferences, cast to T.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return AssemblyOptionsViewModel(sharedPreferences) as T
            }
        }

    /**
     * The class's simple name, so every item of this type uses the same key.
     */
    override val viewModelKey: String
        get() = AssemblyOptionsViewModel::class.simpleName!!

    override val viewModelClass: Class<out DynamicViewModel>
        get() = AssemblyOptionsViewModel::class.java
}

/*
 * Gives the dynamic view framework a factory that builds MLEventsViewModel over a new
 * GlobalEventContainer, plus the class and key used to look that model up.
 */
package ai.brireno.medialabads2.ui.sdk.logs

import ai.brireno.medialabads2.util.GlobalEventContainer
import androidx.lifecycle.ViewModelProvider
import com.brireno.dynamic.DynamicViewItem
import com.brireno.dynamic.DynamicViewModel
import com.brireno.dynamic.ViewModelFactory

class MLEventsViewItem : DynamicViewItem {
    override val viewModelFactory: ViewModelProvider.Factory = ViewModelFactory.viewModelFactory {
        MLEventsViewModel(GlobalEventContainer())
    }

    override val viewModelClass: Class<out DynamicViewModel> get() = MLEventsViewModel::class.java

    override val viewModelKey: String get() = MLEventsViewModel::class.simpleName!!
}

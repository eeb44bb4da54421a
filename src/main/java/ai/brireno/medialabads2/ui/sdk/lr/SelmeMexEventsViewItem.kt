/*
 * Describes the SelmeMex events item for the dynamic view system: it supplies a factory that
 * builds SelmeMexEventsViewModel, plus that class and its simple name as lookup key.
 */
package ai.brireno.medialabads2.ui.sdk.lr

import androidx.lifecycle.ViewModelProvider

import com.brireno.dynamic.DynamicViewItem
import com.brireno.dynamic.DynamicViewModel
import com.brireno.dynamic.ViewModelFactory

class SelmeMexEventsViewItem: DynamicViewItem {
    override val viewModelFactory: ViewModelProvider.Factory = ViewModelFactory.viewModelFactory {
        SelmeMexEventsViewModel()
    }

    override val viewModelClass: Class<out DynamicViewModel> get() = SelmeMexEventsViewModel::class.java
    override val viewModelKey: String get() = SelmeMexEventsViewModel::class.simpleName!!
}

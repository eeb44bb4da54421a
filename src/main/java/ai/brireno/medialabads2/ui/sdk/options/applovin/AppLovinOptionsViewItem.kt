/*
 * Tells the dynamic view system which view model backs the AppLovin options entry, and supplies a
 * factory that builds it around the given Context provider.
 */
package ai.brireno.medialabads2.ui.sdk.options.applovin

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.brireno.dynamic.DynamicViewItem
import com.brireno.dynamic.DynamicViewModel
import com.brireno.dynamic.ViewModelFactory
import javax.inject.Provider

class AppLovinOptionsViewItem(
    context: Provider<Context>
): DynamicViewItem {

    val factory = ViewModelFactory.viewModelFactory {
        AppLovinOptionsEventsViewModel(
            context
        )
    }

    /**
     * Every instance of this item returns the same key, the view model class's simple name.
     */
    override val viewModelKey: String
        get() = AppLovinOptionsEventsViewModel::class.simpleName!!

    override val viewModelClass: Class<out DynamicViewModel>
        get() = AppLovinOptionsEventsViewModel::class.java

    override val viewModelFactory: ViewModelProvider.Factory
        get() = factory
}

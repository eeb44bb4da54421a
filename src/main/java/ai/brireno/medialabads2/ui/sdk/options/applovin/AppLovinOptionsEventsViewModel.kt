/*
 * Backs the third-party options layout with a view model whose one action opens the AppLovin
 * mediation debugger.
 */
package ai.brireno.medialabads2.ui.sdk.options.applovin

import ai.brireno.medialabads2.BR
import ai.brireno.medialabads2.R
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.brireno.dynamic.DynamicViewModel
import javax.inject.Provider

class AppLovinOptionsEventsViewModel(
    private val context: Provider<Context>
): DynamicViewModel(
    layoutId = R.layout.third_party_options_layout
) {

    override val variableId: Int = BR.obj

    fun showAppLovin() {
        // A Context is fetched on each call, and a null one skips the debugger.
        context.get()?.let { context ->
            val sdk = AppLovinSdk.getInstance(context)
            sdk.showMediationDebugger()
        }
    }
}

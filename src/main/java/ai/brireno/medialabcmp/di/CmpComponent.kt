/*
 * Singleton-scoped Dagger component built from CmpModule. Its four inject methods fill the fields
 * of the bridge, activity, manager and loader, and these share one instance of each @Singleton
 * binding.
 */
package ai.brireno.medialabcmp.di

import ai.brireno.medialabcmp.CmpJSBridge
import ai.brireno.medialabcmp.ConsentActivity
import ai.brireno.medialabcmp.ConsentManager
import ai.brireno.medialabcmp.ConsentWebViewLoader
import androidx.annotation.RestrictTo
import dagger.Component
import javax.inject.Singleton

@Component(modules = [CmpModule::class])
@Singleton
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface CmpComponent {
    fun inject(cmpJSBridge: CmpJSBridge)
    fun inject(activity: ConsentActivity)
    fun inject(consentManager: ConsentManager)
    fun inject(consentWebViewLoader: ConsentWebViewLoader)
}

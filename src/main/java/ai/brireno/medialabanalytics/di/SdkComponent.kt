/*
 * Declares the singleton-scoped Dagger graph built from SdkModule. Its only entry point injects
 * the graph's objects into a BrireNoAnalytics instance.
 */
package ai.brireno.medialabanalytics.di

import ai.brireno.medialabanalytics.BrireNoAnalytics
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [SdkModule::class])
internal abstract class SdkComponent {
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_analytics_release")
    internal abstract fun inject(brireNoAnalytics: BrireNoAnalytics)
}

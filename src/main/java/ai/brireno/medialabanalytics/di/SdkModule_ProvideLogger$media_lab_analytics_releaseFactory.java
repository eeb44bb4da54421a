/*
 * Supplies a Logger by calling the module's provideLogger method on each get() and rejecting a
 * null result.
 */
package ai.brireno.medialabanalytics.di;

import ai.brireno.medialabanalytics.Logger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava",
  "cast"
})
public final class SdkModule_ProvideLogger$media_lab_analytics_releaseFactory implements Factory<Logger> {
  public final SdkModule module;

  public SdkModule_ProvideLogger$media_lab_analytics_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public Logger get() {
    // Unscoped: DaggerSdkComponent passes this provider to the OkHttp client, Heartbeat and
    // Datametrical, and each of them makes its own module call.
    return provideLogger$media_lab_analytics_release(module);
  }

  public static SdkModule_ProvideLogger$media_lab_analytics_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideLogger$media_lab_analytics_releaseFactory(module);
  }

  public static Logger provideLogger$media_lab_analytics_release(SdkModule instance) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideLogger$media_lab_analytics_release());
  }
}

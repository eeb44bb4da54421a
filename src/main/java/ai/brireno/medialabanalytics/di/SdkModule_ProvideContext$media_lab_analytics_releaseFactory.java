/*
 * Supplies a Context by calling the module's provideContext method each time get() runs and
 * checking the result for null; nothing is cached, in line with the empty scope metadata.
 */
package ai.brireno.medialabanalytics.di;

import android.content.Context;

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
public final class SdkModule_ProvideContext$media_lab_analytics_releaseFactory implements Factory<Context> {
  // The module whose method is called, held for the factory's whole lifetime.
  public final SdkModule module;

  public SdkModule_ProvideContext$media_lab_analytics_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$media_lab_analytics_release(module);
  }

  public static SdkModule_ProvideContext$media_lab_analytics_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideContext$media_lab_analytics_releaseFactory(module);
  }

  public static Context provideContext$media_lab_analytics_release(SdkModule instance) {
    // A null Context from the module throws NullPointerException here, before it can reach the
    // OkHttp client or Datametrical.
    return Preconditions.checkNotNullFromProvides(instance.provideContext$media_lab_analytics_release());
  }
}

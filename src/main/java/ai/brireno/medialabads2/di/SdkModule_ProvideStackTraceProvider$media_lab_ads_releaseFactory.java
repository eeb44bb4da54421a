/*
 * Hands out a StackTraceProvider by calling SdkModule with no other inputs. The component uses
 * create to obtain the factory and get to request instances; the static method performs the same
 * call directly.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.util.StackTraceProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * With no scope recorded, every get reaches the module method again, and this class keeps nothing
 * between calls.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideStackTraceProvider$media_lab_ads_releaseFactory implements Factory<StackTraceProvider> {
  public final SdkModule module;

  public SdkModule_ProvideStackTraceProvider$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public StackTraceProvider get() {
    return provideStackTraceProvider$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideStackTraceProvider$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideStackTraceProvider$media_lab_ads_releaseFactory(module);
  }

  public static StackTraceProvider provideStackTraceProvider$media_lab_ads_release(SdkModule module) {
    // A null from the module results in a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideStackTraceProvider$media_lab_ads_release());
  }
}

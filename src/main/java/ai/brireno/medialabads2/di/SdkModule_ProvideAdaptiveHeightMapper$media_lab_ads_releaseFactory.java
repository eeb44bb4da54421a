/*
 * Produces an AdaptiveHeightProvider through SdkModule's provideAdaptiveHeightMapper method: get()
 * forwards the stored module to the static method, which calls it and throws if the result is
 * null.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.AdaptiveHeightProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SdkModule_ProvideAdaptiveHeightMapper$media_lab_ads_releaseFactory implements Factory<AdaptiveHeightProvider> {
  public final SdkModule module;

  public SdkModule_ProvideAdaptiveHeightMapper$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public AdaptiveHeightProvider get() {
    // Only the module is needed, so there are no providers to resolve before the call.
    return provideAdaptiveHeightMapper$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideAdaptiveHeightMapper$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideAdaptiveHeightMapper$media_lab_ads_releaseFactory(module);
  }

  public static AdaptiveHeightProvider provideAdaptiveHeightMapper$media_lab_ads_release(
      SdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAdaptiveHeightMapper$media_lab_ads_release());
  }
}

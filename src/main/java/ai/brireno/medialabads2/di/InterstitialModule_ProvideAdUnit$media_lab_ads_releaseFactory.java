/*
 * Supplies an AdUnit from the held InterstitialModule on each get() call and rejects a null
 * result.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.data.AdUnit;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Empty metadata: unscoped and unqualified.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory implements Factory<AdUnit> {
  /**
   * Module consulted for every AdUnit request.
   */
  public final InterstitialModule module;

  public InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory(InterstitialModule module) {
    this.module = module;
  }

  @Override
  public AdUnit get() {
    // No caching here; whether callers see one AdUnit depends on the module.
    return provideAdUnit$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    // Stores the module without checking it; a null module fails at get().
    return new InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory(module);
  }

  public static AdUnit provideAdUnit$media_lab_ads_release(InterstitialModule instance) {
    // A null AdUnit from the module raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAdUnit$media_lab_ads_release());
  }
}

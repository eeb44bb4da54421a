/*
 * Provides an AdSize for interstitials by asking the held InterstitialModule on each get() and
 * refusing null.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.data.AdSize;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * No scope or qualifier is recorded, so the binding is plain and unscoped.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideAdSize$media_lab_ads_releaseFactory implements Factory<AdSize> {
  /**
   * The module that yields the size; it is read on every get().
   */
  public final InterstitialModule module;

  public InterstitialModule_ProvideAdSize$media_lab_ads_releaseFactory(InterstitialModule module) {
    this.module = module;
  }

  @Override
  public AdSize get() {
    // No result is stored, so each call runs the module method.
    return provideAdSize$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideAdSize$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    // Only wraps the module; nothing is computed until get().
    return new InterstitialModule_ProvideAdSize$media_lab_ads_releaseFactory(module);
  }

  public static AdSize provideAdSize$media_lab_ads_release(InterstitialModule instance) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideAdSize$media_lab_ads_release());
  }
}

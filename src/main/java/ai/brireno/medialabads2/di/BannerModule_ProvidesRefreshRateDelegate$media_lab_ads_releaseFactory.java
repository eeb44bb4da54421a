/*
 * Provides a RefreshRateDelegate by asking the held BannerModule each time get() is called and
 * refusing a null result.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * No scope or qualifier metadata is recorded for this binding.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BannerModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory implements Factory<RefreshRateDelegate> {
  /**
   * The module that creates the delegate; it is used on every get().
   */
  public final BannerModule module;

  public BannerModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory(
      BannerModule module) {
    this.module = module;
  }

  @Override
  public RefreshRateDelegate get() {
    // No instance is stored here, so any sharing of the delegate has to come from the module.
    return providesRefreshRateDelegate$media_lab_ads_release(module);
  }

  public static BannerModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory create(
      BannerModule module) {
    // Wraps the module without running it or checking it for null.
    return new BannerModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory(module);
  }

  public static RefreshRateDelegate providesRefreshRateDelegate$media_lab_ads_release(
      BannerModule instance) {
    // A null delegate from the module causes NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesRefreshRateDelegate$media_lab_ads_release());
  }
}

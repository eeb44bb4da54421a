/*
 * Supplies an AdsVisibilityTracker to the Dagger graph from BannerModule's
 * provideAdVisibilityTracker method, with no dependencies beyond the module.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AdsVisibilityTracker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * ScopeMetadata names no scope, so this binding is unscoped, and the factory returns whatever the
 * module gives on each call.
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
public final class BannerModule_ProvideAdVisibilityTracker$media_lab_ads_releaseFactory implements Factory<AdsVisibilityTracker> {
  public final BannerModule module;

  public BannerModule_ProvideAdVisibilityTracker$media_lab_ads_releaseFactory(
      BannerModule module) {
    this.module = module;
  }

  @Override
  public AdsVisibilityTracker get() {
    // Delegates to the static method, so the null check applies on both paths.
    return provideAdVisibilityTracker$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAdVisibilityTracker$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideAdVisibilityTracker$media_lab_ads_releaseFactory(module);
  }

  public static AdsVisibilityTracker provideAdVisibilityTracker$media_lab_ads_release(
      BannerModule instance) {
    // A null tracker from the module causes an exception here.
    return Preconditions.checkNotNullFromProvides(instance.provideAdVisibilityTracker$media_lab_ads_release());
  }
}

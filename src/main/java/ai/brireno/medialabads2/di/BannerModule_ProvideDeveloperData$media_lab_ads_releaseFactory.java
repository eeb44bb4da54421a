/*
 * Supplies a BrireNoAdViewDeveloperData to the dependency graph by asking the held BannerModule
 * for one on every get() call and refusing a null result.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Empty scope and qualifier metadata mark this as an unscoped, unqualified binding.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BannerModule_ProvideDeveloperData$media_lab_ads_releaseFactory implements Factory<BrireNoAdViewDeveloperData> {
  /**
   * Holds the module whose provider method builds the value, and consults it on every get().
   */
  public final BannerModule module;

  public BannerModule_ProvideDeveloperData$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public BrireNoAdViewDeveloperData get() {
    // Nothing is cached here, so two get() calls run the module method twice.
    return provideDeveloperData$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideDeveloperData$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideDeveloperData$media_lab_ads_releaseFactory(module);
  }

  public static BrireNoAdViewDeveloperData provideDeveloperData$media_lab_ads_release(
      BannerModule instance) {
    // checkNotNullFromProvides throws NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideDeveloperData$media_lab_ads_release());
  }
}

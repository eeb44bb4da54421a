/*
 * Yields a TargetingDelegate from the held BannerModule on every get() and refuses a null result.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.TargetingDelegate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Recorded with neither a scope nor a qualifier.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BannerModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory implements Factory<TargetingDelegate> {
  /**
   * Module consulted on each get() call to build the delegate.
   */
  public final BannerModule module;

  public BannerModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public TargetingDelegate get() {
    // Repeated calls reach the module again, since nothing is cached in this factory.
    return providesTargetingDelegate$media_lab_ads_release(module);
  }

  public static BannerModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory create(
      BannerModule module) {
    // Defers all work to get(); the module is not null-checked here.
    return new BannerModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory(module);
  }

  public static TargetingDelegate providesTargetingDelegate$media_lab_ads_release(
      BannerModule instance) {
    // NullPointerException is thrown when the module yields null.
    return Preconditions.checkNotNullFromProvides(instance.providesTargetingDelegate$media_lab_ads_release());
  }
}

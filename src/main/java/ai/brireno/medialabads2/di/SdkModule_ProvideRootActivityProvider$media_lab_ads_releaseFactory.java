/*
 * Supplies a RootActivityProvider by passing an Analytics from its provider to
 * SdkModule.provideRootActivityProvider$media_lab_ads_release. The component creates the factory
 * through create and invokes get for each injection. The static method offers the same
 * construction for callers already holding an Analytics.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.Analytics;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Unscoped binding: every get reaches the module method, so callers may receive separate
 * RootActivityProvider instances.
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
public final class SdkModule_ProvideRootActivityProvider$media_lab_ads_releaseFactory implements Factory<RootActivityProvider> {
  public final SdkModule module;

  public final Provider<Analytics> analyticsProvider;

  public SdkModule_ProvideRootActivityProvider$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public RootActivityProvider get() {
    // The Analytics provider is queried on each get, so no dependency is captured when the factory
    // is built.
    return provideRootActivityProvider$media_lab_ads_release(module, analyticsProvider.get());
  }

  public static SdkModule_ProvideRootActivityProvider$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<Analytics> analyticsProvider) {
    return new SdkModule_ProvideRootActivityProvider$media_lab_ads_releaseFactory(module, analyticsProvider);
  }

  public static RootActivityProvider provideRootActivityProvider$media_lab_ads_release(
      SdkModule module, Analytics analytics) {
    // A null result from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideRootActivityProvider$media_lab_ads_release(analytics));
  }
}

/*
 * Provides Util by handing an Analytics, pulled from its provider, to
 * SdkModule.provideUtil$media_lab_ads_release. The component creates the factory via create and
 * calls get whenever Util is injected. The static method performs the same module call without an
 * instance.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.util.Util;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Singleton scope is only metadata here: the class keeps no Util, so repeated get calls each
 * construct one through the module.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideUtil$media_lab_ads_releaseFactory implements Factory<Util> {
  public final SdkModule module;

  public final Provider<Analytics> analyticsProvider;

  public SdkModule_ProvideUtil$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public Util get() {
    // Analytics is requested fresh on each call before delegating.
    return provideUtil$media_lab_ads_release(module, analyticsProvider.get());
  }

  public static SdkModule_ProvideUtil$media_lab_ads_releaseFactory create(SdkModule module,
      Provider<Analytics> analyticsProvider) {
    return new SdkModule_ProvideUtil$media_lab_ads_releaseFactory(module, analyticsProvider);
  }

  public static Util provideUtil$media_lab_ads_release(SdkModule module, Analytics analytics) {
    // A null Util from the module triggers a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideUtil$media_lab_ads_release(analytics));
  }
}

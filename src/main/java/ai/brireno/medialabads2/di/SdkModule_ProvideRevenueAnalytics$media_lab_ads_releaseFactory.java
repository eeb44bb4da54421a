/*
 * Creates RevenueAnalytics by handing an Analytics, fetched from its provider, to
 * SdkModule.provideRevenueAnalytics$media_lab_ads_release. The component calls create once to
 * obtain the factory and get whenever the object is needed. The static method runs the identical
 * module call without a factory instance.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.analytics.RevenueAnalytics;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * No scope is recorded, so each get asks the module again and no instance is reused by this class.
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
public final class SdkModule_ProvideRevenueAnalytics$media_lab_ads_releaseFactory implements Factory<RevenueAnalytics> {
  public final SdkModule module;

  public final Provider<Analytics> analyticsProvider;

  public SdkModule_ProvideRevenueAnalytics$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public RevenueAnalytics get() {
    // Analytics is resolved at call time, so its own scoping decides whether instances share one
    // Analytics.
    return provideRevenueAnalytics$media_lab_ads_release(module, analyticsProvider.get());
  }

  public static SdkModule_ProvideRevenueAnalytics$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<Analytics> analyticsProvider) {
    return new SdkModule_ProvideRevenueAnalytics$media_lab_ads_releaseFactory(module, analyticsProvider);
  }

  public static RevenueAnalytics provideRevenueAnalytics$media_lab_ads_release(SdkModule module,
      Analytics analytics) {
    // checkNotNullFromProvides turns a null module result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideRevenueAnalytics$media_lab_ads_release(analytics));
  }
}

/*
 * Builds AdUnitAnalytics for interstitials: get() first fetches an AdUnitAnalyticsDelegate from
 * its provider, then passes it to the held InterstitialModule and refuses a null result. The
 * delegate comes from its provider and the analytics object from the module, and this class keeps
 * neither.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.AdUnitAnalytics;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Neither scope nor qualifier is recorded for this binding.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory implements Factory<AdUnitAnalytics> {
  public final InterstitialModule module;

  /**
   * Source of the delegate; its own binding decides whether each call gets a fresh one.
   */
  public final Provider<AdUnitAnalyticsDelegate> delegateProvider;

  public InterstitialModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory(
      InterstitialModule module, Provider<AdUnitAnalyticsDelegate> delegateProvider) {
    this.module = module;
    this.delegateProvider = delegateProvider;
  }

  @Override
  public AdUnitAnalytics get() {
    // The delegate is obtained before the module runs, so an error in the provider means no
    // analytics object is built.
    return provideAdUnitAnalytics$media_lab_ads_release(module, delegateProvider.get());
  }

  public static InterstitialModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory create(
      InterstitialModule module, Provider<AdUnitAnalyticsDelegate> delegateProvider) {
    // Used by generated component code; both arguments are stored without null checks.
    return new InterstitialModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory(module, delegateProvider);
  }

  public static AdUnitAnalytics provideAdUnitAnalytics$media_lab_ads_release(
      InterstitialModule instance, AdUnitAnalyticsDelegate delegate) {
    // Lets callers that already have a delegate bypass the provider; NullPointerException is
    // thrown if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideAdUnitAnalytics$media_lab_ads_release(delegate));
  }
}

/*
 * Builds a fully wired AdUnitAnalyticsDelegate on each get. It calls the no-argument constructor,
 * then sets analytics and adUnit through the static methods of
 * AdUnitAnalyticsDelegate_MembersInjector, so both ways of creating a delegate assign these fields
 * identically.
 */
package ai.brireno.medialabads2.analytics;

import ai.brireno.medialabads2.data.AdUnit;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AdUnitAnalyticsDelegate_Factory implements Factory<AdUnitAnalyticsDelegate> {
  public final Provider<Analytics> analyticsProvider;

  public final Provider<AdUnit> adUnitProvider;

  public AdUnitAnalyticsDelegate_Factory(Provider<Analytics> analyticsProvider,
      Provider<AdUnit> adUnitProvider) {
    this.analyticsProvider = analyticsProvider;
    this.adUnitProvider = adUnitProvider;
  }

  /**
   * Never caches: every call builds a new delegate and calls both Providers once, analytics before
   * adUnit.
   */
  @Override
  public AdUnitAnalyticsDelegate get() {
    AdUnitAnalyticsDelegate instance = newInstance();
    AdUnitAnalyticsDelegate_MembersInjector.injectAnalytics(instance, analyticsProvider.get());
    AdUnitAnalyticsDelegate_MembersInjector.injectAdUnit(instance, adUnitProvider.get());
    return instance;
  }

  public static AdUnitAnalyticsDelegate_Factory create(Provider<Analytics> analyticsProvider,
      Provider<AdUnit> adUnitProvider) {
    return new AdUnitAnalyticsDelegate_Factory(analyticsProvider, adUnitProvider);
  }

  /**
   * Returns a delegate whose analytics and adUnit have not been injected, so a caller using it
   * directly must set them itself.
   */
  public static AdUnitAnalyticsDelegate newInstance() {
    return new AdUnitAnalyticsDelegate();
  }
}

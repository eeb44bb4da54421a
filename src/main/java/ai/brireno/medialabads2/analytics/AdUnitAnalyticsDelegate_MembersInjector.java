/*
 * Sets the analytics and adUnit fields on an AdUnitAnalyticsDelegate that already exists, pulling
 * each value from its Provider only when injectMembers runs. AdUnitAnalyticsDelegate_Factory calls
 * these same static inject methods, so changing how a field is assigned here also changes the
 * factory path.
 */
package ai.brireno.medialabads2.analytics;

import ai.brireno.medialabads2.data.AdUnit;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class AdUnitAnalyticsDelegate_MembersInjector implements MembersInjector<AdUnitAnalyticsDelegate> {
  public final Provider<Analytics> analyticsProvider;

  public final Provider<AdUnit> adUnitProvider;

  public AdUnitAnalyticsDelegate_MembersInjector(Provider<Analytics> analyticsProvider,
      Provider<AdUnit> adUnitProvider) {
    this.analyticsProvider = analyticsProvider;
    this.adUnitProvider = adUnitProvider;
  }

  public static MembersInjector<AdUnitAnalyticsDelegate> create(
      Provider<Analytics> analyticsProvider, Provider<AdUnit> adUnitProvider) {
    return new AdUnitAnalyticsDelegate_MembersInjector(analyticsProvider, adUnitProvider);
  }

  /**
   * Calls get on analytics before adUnit. If the adUnit Provider throws, analytics stays assigned
   * and adUnit keeps its previous value.
   */
  @Override
  public void injectMembers(AdUnitAnalyticsDelegate instance) {
    injectAnalytics(instance, analyticsProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
  }

  /**
   * Writes the field directly, so it must stay visible to this package under the exact name given
   * in the annotation.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate.analytics")
  public static void injectAnalytics(AdUnitAnalyticsDelegate instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate.adUnit")
  public static void injectAdUnit(AdUnitAnalyticsDelegate instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }
}

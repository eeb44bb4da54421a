/*
 * The constructor or create captures the providers in final fields. Each injectMembers call then
 * calls every provider and passes the value to a static setter that assigns the matching field
 * directly. The three setters are independent. Their order matters only if a provider throws
 * midway, which leaves the later fields unset.
 */
package ai.brireno.medialabads2.banners.internal.adserver.dfp;

import ai.brireno.medialabads2.AdUnitConfigManager;
import ai.brireno.medialabads2.ana.AnaBidManagerMap;
import ai.brireno.medialabads2.analytics.Analytics;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

/**
 * Sets the bid manager map, analytics and the ad unit config manager on an
 * AnaCustomEventBannerDfp. Each is fetched from its provider on each injectMembers call.
 */
@DaggerGenerated
@QualifierMetadata
public final class AnaCustomEventBannerDfp_MembersInjector implements MembersInjector<AnaCustomEventBannerDfp> {
  public final Provider<AnaBidManagerMap> bidManagerMapProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<AdUnitConfigManager> adUnitConfigManagerProvider;

  /**
   * Stores the three providers without checking for null; a null one only fails when injectMembers
   * calls get on it.
   */
  public AnaCustomEventBannerDfp_MembersInjector(Provider<AnaBidManagerMap> bidManagerMapProvider,
      Provider<Analytics> analyticsProvider, Provider<AdUnitConfigManager> adUnitConfigManagerProvider) {
    this.bidManagerMapProvider = bidManagerMapProvider;
    this.analyticsProvider = analyticsProvider;
    this.adUnitConfigManagerProvider = adUnitConfigManagerProvider;
  }

  /**
   * Forwards the arguments in the same order to the constructor; their distinct generic types make
   * a swap a compile error.
   */
  public static MembersInjector<AnaCustomEventBannerDfp> create(
      Provider<AnaBidManagerMap> bidManagerMapProvider, Provider<Analytics> analyticsProvider,
      Provider<AdUnitConfigManager> adUnitConfigManagerProvider) {
    return new AnaCustomEventBannerDfp_MembersInjector(bidManagerMapProvider, analyticsProvider, adUnitConfigManagerProvider);
  }

  @Override
  public void injectMembers(AnaCustomEventBannerDfp instance) {
    injectBidManagerMap(instance, bidManagerMapProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectAdUnitConfigManager(instance, adUnitConfigManagerProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.dfp.AnaCustomEventBannerDfp.bidManagerMap")
  public static void injectBidManagerMap(AnaCustomEventBannerDfp instance,
      AnaBidManagerMap bidManagerMap) {
    // Overwrites any value already present, with no null check, so a null from the provider is
    // stored as null.
    instance.bidManagerMap = bidManagerMap;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.dfp.AnaCustomEventBannerDfp.analytics")
  public static void injectAnalytics(AnaCustomEventBannerDfp instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.dfp.AnaCustomEventBannerDfp.adUnitConfigManager")
  public static void injectAdUnitConfigManager(AnaCustomEventBannerDfp instance,
      AdUnitConfigManager adUnitConfigManager) {
    instance.adUnitConfigManager = adUnitConfigManager;
  }
}

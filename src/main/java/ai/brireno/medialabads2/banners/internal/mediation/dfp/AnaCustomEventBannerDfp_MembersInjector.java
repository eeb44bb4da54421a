/*
 * Sets the bid manager map and the analytics fields on an AnaCustomEventBannerDfp. The two
 * providers are stored once and resolved with get() each time injectMembers runs, and each value
 * is written straight into its field.
 */
package ai.brireno.medialabads2.banners.internal.mediation.dfp;

import ai.brireno.medialabads2.ana.AnaBidManagerMap;
import ai.brireno.medialabads2.analytics.Analytics;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class AnaCustomEventBannerDfp_MembersInjector implements MembersInjector<AnaCustomEventBannerDfp> {
  private final Provider<AnaBidManagerMap> bidManagerMapProvider;

  private final Provider<Analytics> analyticsProvider;

  public AnaCustomEventBannerDfp_MembersInjector(Provider<AnaBidManagerMap> bidManagerMapProvider,
      Provider<Analytics> analyticsProvider) {
    this.bidManagerMapProvider = bidManagerMapProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<AnaCustomEventBannerDfp> create(
      Provider<AnaBidManagerMap> bidManagerMapProvider, Provider<Analytics> analyticsProvider) {
    return new AnaCustomEventBannerDfp_MembersInjector(bidManagerMapProvider, analyticsProvider);
  }

  /**
   * The bid manager map is set before analytics; if the first get() throws, analytics is left
   * unset.
   */
  @Override
  public void injectMembers(AnaCustomEventBannerDfp instance) {
    injectBidManagerMap(instance, bidManagerMapProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Direct field assignment, so bidManagerMap and analytics must stay visible from this package.
   * Each annotation names the exact field its setter targets.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.dfp.AnaCustomEventBannerDfp.bidManagerMap")
  public static void injectBidManagerMap(AnaCustomEventBannerDfp instance,
      AnaBidManagerMap bidManagerMap) {
    instance.bidManagerMap = bidManagerMap;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.dfp.AnaCustomEventBannerDfp.analytics")
  public static void injectAnalytics(AnaCustomEventBannerDfp instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}

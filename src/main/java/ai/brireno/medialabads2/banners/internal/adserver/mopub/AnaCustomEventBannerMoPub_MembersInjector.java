/*
 * Fills six fields of an AnaCustomEventBannerMoPub from Providers stored at construction.
 * injectMembers calls get() on each provider in turn and hands the result to a matching static
 * setter, which assigns the field directly. Unlike the loader's injector, it uses no other
 * injector's setters: every field written here is named in this class's own
 * @InjectedFieldSignature annotations.
 */
package ai.brireno.medialabads2.banners.internal.adserver.mopub;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.data.AdUnit;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Named;
import javax.inject.Provider;

public final class AnaCustomEventBannerMoPub_MembersInjector implements MembersInjector<AnaCustomEventBannerMoPub> {
  /**
   * Supplies the field named anaBidManager; the provider and field names differ, and
   * injectAnaBidManager is the setter that pairs them.
   */
  public final Provider<AnaBidManager> bidManagerProvider;

  /**
   * The only String provider here; injectAdUnitName writes its value, and that setter carries the
   * ad_unit_name qualifier.
   */
  public final Provider<String> adUnitNameProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<BrireNoAdViewDeveloperData> developerDataProvider;

  /**
   * Stores the six references without resolving any of them.
   */
  public AnaCustomEventBannerMoPub_MembersInjector(Provider<AnaBidManager> bidManagerProvider,
      Provider<String> adUnitNameProvider, Provider<AdUnit> adUnitProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<BrireNoAdViewDeveloperData> developerDataProvider) {
    this.bidManagerProvider = bidManagerProvider;
    this.adUnitNameProvider = adUnitNameProvider;
    this.adUnitProvider = adUnitProvider;
    this.anaAdControllerFactoryProvider = anaAdControllerFactoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.developerDataProvider = developerDataProvider;
  }

  /**
   * Static factory taking the same arguments in the same order as the constructor.
   */
  public static MembersInjector<AnaCustomEventBannerMoPub> create(
      Provider<AnaBidManager> bidManagerProvider, Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<BrireNoAdViewDeveloperData> developerDataProvider) {
    return new AnaCustomEventBannerMoPub_MembersInjector(bidManagerProvider, adUnitNameProvider, adUnitProvider, anaAdControllerFactoryProvider, analyticsProvider, developerDataProvider);
  }

  @Override
  public void injectMembers(AnaCustomEventBannerMoPub instance) {
    injectAnaBidManager(instance, bidManagerProvider.get());
    injectAdUnitName(instance, adUnitNameProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectAnaAdControllerFactory(instance, anaAdControllerFactoryProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectDeveloperData(instance, developerDataProvider.get());
  }

  /**
   * Each setter is static and assigns exactly one field, so a single dependency can be set without
   * building the injector.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.mopub.AnaCustomEventBannerMoPub.anaBidManager")
  public static void injectAnaBidManager(AnaCustomEventBannerMoPub instance,
      AnaBidManager anaBidManager) {
    instance.anaBidManager = anaBidManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.mopub.AnaCustomEventBannerMoPub.adUnitName")
  @Named("ad_unit_name")
  public static void injectAdUnitName(AnaCustomEventBannerMoPub instance, String adUnitName) {
    instance.adUnitName = adUnitName;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.mopub.AnaCustomEventBannerMoPub.adUnit")
  public static void injectAdUnit(AnaCustomEventBannerMoPub instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.mopub.AnaCustomEventBannerMoPub.anaAdControllerFactory")
  public static void injectAnaAdControllerFactory(AnaCustomEventBannerMoPub instance,
      AnaAdControllerFactory anaAdControllerFactory) {
    instance.anaAdControllerFactory = anaAdControllerFactory;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.mopub.AnaCustomEventBannerMoPub.analytics")
  public static void injectAnalytics(AnaCustomEventBannerMoPub instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.mopub.AnaCustomEventBannerMoPub.developerData")
  public static void injectDeveloperData(AnaCustomEventBannerMoPub instance,
      BrireNoAdViewDeveloperData developerData) {
    instance.developerData = developerData;
  }
}

/*
 * Fills six fields of an AnaCustomEventBannerMoPub by resolving one Provider for each and
 * assigning the result through a matching static setter. create and the constructor only store the
 * providers, and injectMembers resolves them in a fixed order each time it is called. Unlike the
 * AdLoaderMoPub injector, every field here is written by this class's own setters, none through
 * another injector's helpers.
 */
package ai.brireno.medialabads2.banners.internal.mediation.mopub;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.data.AdUnit;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Keeps providers rather than values, so nothing is fetched until injectMembers runs, and each
 * call fetches again.
 */
public final class AnaCustomEventBannerMoPub_MembersInjector implements MembersInjector<AnaCustomEventBannerMoPub> {
  private final javax.inject.Provider<AnaBidManager> anaBidManagerProvider;

  /**
   * This is the only String-typed provider here; the setter it feeds carries the ad_unit_name
   * qualifier, which marks the String binding it expects.
   */
  private final javax.inject.Provider<String> adUnitNameProvider;

  private final javax.inject.Provider<AdUnit> adUnitProvider;

  private final javax.inject.Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider;

  private final javax.inject.Provider<Analytics> analyticsProvider;

  private final javax.inject.Provider<BrireNoAdViewDeveloperData> developerDataProvider;

  public AnaCustomEventBannerMoPub_MembersInjector(
      javax.inject.Provider<AnaBidManager> anaBidManagerProvider,
      javax.inject.Provider<String> adUnitNameProvider,
      javax.inject.Provider<AdUnit> adUnitProvider,
      javax.inject.Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      javax.inject.Provider<Analytics> analyticsProvider,
      javax.inject.Provider<BrireNoAdViewDeveloperData> developerDataProvider) {
    this.anaBidManagerProvider = anaBidManagerProvider;
    this.adUnitNameProvider = adUnitNameProvider;
    this.adUnitProvider = adUnitProvider;
    this.anaAdControllerFactoryProvider = anaAdControllerFactoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.developerDataProvider = developerDataProvider;
  }

  /**
   * Forwards the six providers to the constructor in the same order without checking any of them
   * for null.
   */
  public static MembersInjector<AnaCustomEventBannerMoPub> create(
      javax.inject.Provider<AnaBidManager> anaBidManagerProvider,
      javax.inject.Provider<String> adUnitNameProvider,
      javax.inject.Provider<AdUnit> adUnitProvider,
      javax.inject.Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      javax.inject.Provider<Analytics> analyticsProvider,
      javax.inject.Provider<BrireNoAdViewDeveloperData> developerDataProvider) {
    return new AnaCustomEventBannerMoPub_MembersInjector(anaBidManagerProvider, adUnitNameProvider, adUnitProvider, anaAdControllerFactoryProvider, analyticsProvider, developerDataProvider);
  }

  /**
   * Resolves and assigns in declaration order; if one get() throws, the remaining fields keep
   * whatever value they already had and the exception reaches the caller.
   */
  @Override
  public void injectMembers(AnaCustomEventBannerMoPub instance) {
    injectAnaBidManager(instance, anaBidManagerProvider.get());
    injectAdUnitName(instance, adUnitNameProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectAnaAdControllerFactory(instance, anaAdControllerFactoryProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectDeveloperData(instance, developerDataProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.mopub.AnaCustomEventBannerMoPub.anaBidManager")
  public static void injectAnaBidManager(AnaCustomEventBannerMoPub instance,
      AnaBidManager anaBidManager) {
    instance.anaBidManager = anaBidManager;
  }

  @Named("ad_unit_name")
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.mopub.AnaCustomEventBannerMoPub.adUnitName")
  public static void injectAdUnitName(AnaCustomEventBannerMoPub instance, String adUnitName) {
    instance.adUnitName = adUnitName;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.mopub.AnaCustomEventBannerMoPub.adUnit")
  public static void injectAdUnit(AnaCustomEventBannerMoPub instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.mopub.AnaCustomEventBannerMoPub.anaAdControllerFactory")
  public static void injectAnaAdControllerFactory(AnaCustomEventBannerMoPub instance,
      AnaAdControllerFactory anaAdControllerFactory) {
    instance.anaAdControllerFactory = anaAdControllerFactory;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.mopub.AnaCustomEventBannerMoPub.analytics")
  public static void injectAnalytics(AnaCustomEventBannerMoPub instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.mopub.AnaCustomEventBannerMoPub.developerData")
  public static void injectDeveloperData(AnaCustomEventBannerMoPub instance,
      BrireNoAdViewDeveloperData developerData) {
    // This is the last field set, so once it returns every field this injector handles holds the
    // value its provider returned.
    instance.developerData = developerData;
  }
}

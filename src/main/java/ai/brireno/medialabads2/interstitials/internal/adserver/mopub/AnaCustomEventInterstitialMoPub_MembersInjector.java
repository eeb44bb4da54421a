/*
 * Fills the seven injectable fields of an AnaCustomEventInterstitialMoPub from Dagger providers.
 * The constructor and create only store one Provider per field. injectMembers then calls get() on
 * each provider and passes the result to a matching static setter, which assigns the field
 * directly on the instance. The setters are public and static, so other injectors can reuse them
 * to set a single field without going through injectMembers.
 */
package ai.brireno.medialabads2.interstitials.internal.adserver.mopub;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialCache;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Named;
import javax.inject.Provider;

public final class AnaCustomEventInterstitialMoPub_MembersInjector implements MembersInjector<AnaCustomEventInterstitialMoPub> {
  /**
   * Each provider is asked for a value once per injectMembers call; whether that value is shared
   * or new each time depends on how its binding is scoped, not on this class.
   */
  public final Provider<AnaBidManager> anaBidManagerProvider;

  public final Provider<String> adUnitNameProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<AnaInterstitialCache> anaInterstitialCacheProvider;

  public final Provider<AnaInterstitial> anaInterstitialProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is resolved until
   * injectMembers runs.
   */
  public AnaCustomEventInterstitialMoPub_MembersInjector(
      Provider<AnaBidManager> anaBidManagerProvider, Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Analytics> analyticsProvider, Provider<AnaInterstitialCache> anaInterstitialCacheProvider,
      Provider<AnaInterstitial> anaInterstitialProvider) {
    this.anaBidManagerProvider = anaBidManagerProvider;
    this.adUnitNameProvider = adUnitNameProvider;
    this.adUnitProvider = adUnitProvider;
    this.anaAdControllerFactoryProvider = anaAdControllerFactoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.anaInterstitialCacheProvider = anaInterstitialCacheProvider;
    this.anaInterstitialProvider = anaInterstitialProvider;
  }

  /**
   * Static factory with the same argument order as the constructor; the two must stay in step,
   * because a misplaced argument of a matching type would still compile.
   */
  public static MembersInjector<AnaCustomEventInterstitialMoPub> create(
      Provider<AnaBidManager> anaBidManagerProvider, Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Analytics> analyticsProvider, Provider<AnaInterstitialCache> anaInterstitialCacheProvider,
      Provider<AnaInterstitial> anaInterstitialProvider) {
    return new AnaCustomEventInterstitialMoPub_MembersInjector(anaBidManagerProvider, adUnitNameProvider, adUnitProvider, anaAdControllerFactoryProvider, analyticsProvider, anaInterstitialCacheProvider, anaInterstitialProvider); 
  }

  /**
   * Fields are set in declaration order. If one provider's get() throws, the fields set before it
   * keep their new values and the later ones are left as they were.
   */
  @Override
  public void injectMembers(AnaCustomEventInterstitialMoPub instance) {
    injectAnaBidManager(instance, anaBidManagerProvider.get());
    injectAdUnitName(instance, adUnitNameProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectAnaAdControllerFactory(instance, anaAdControllerFactoryProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectAnaInterstitialCache(instance, anaInterstitialCacheProvider.get());
    injectAnaInterstitial(instance, anaInterstitialProvider.get());
  }

  /**
   * Each setter overwrites the field on every call and does no null check, so a null from a
   * provider is stored as is.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.mopub.AnaCustomEventInterstitialMoPub.anaBidManager")
  public static void injectAnaBidManager(AnaCustomEventInterstitialMoPub instance,
      AnaBidManager anaBidManager) {
    instance.anaBidManager = anaBidManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.mopub.AnaCustomEventInterstitialMoPub.adUnitName")
  @Named("ad_unit_name")
  public static void injectAdUnitName(AnaCustomEventInterstitialMoPub instance, String adUnitName) {
    instance.adUnitName = adUnitName;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.mopub.AnaCustomEventInterstitialMoPub.adUnit")
  public static void injectAdUnit(AnaCustomEventInterstitialMoPub instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.mopub.AnaCustomEventInterstitialMoPub.anaAdControllerFactory")
  public static void injectAnaAdControllerFactory(AnaCustomEventInterstitialMoPub instance,
      AnaAdControllerFactory anaAdControllerFactory) {
    instance.anaAdControllerFactory = anaAdControllerFactory;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.mopub.AnaCustomEventInterstitialMoPub.analytics")
  public static void injectAnalytics(AnaCustomEventInterstitialMoPub instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.mopub.AnaCustomEventInterstitialMoPub.anaInterstitialCache")
  public static void injectAnaInterstitialCache(AnaCustomEventInterstitialMoPub instance,
      AnaInterstitialCache anaInterstitialCache) {
    instance.anaInterstitialCache = anaInterstitialCache;
  }

  /**
   * Last field set by injectMembers, so it is the last to change if injection fails partway.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.mopub.AnaCustomEventInterstitialMoPub.anaInterstitial")
  public static void injectAnaInterstitial(AnaCustomEventInterstitialMoPub instance,
      AnaInterstitial anaInterstitial) {
    instance.anaInterstitial = anaInterstitial;
  }
}

/*
 * Fills the dependency fields of an AnaCustomEventInterstitialMoPub object from seven Dagger
 * providers. The constructor and create only store the providers, and nothing is resolved until
 * injectMembers runs. injectMembers calls get on each provider in turn and passes the result to a
 * matching static setter that assigns the target field directly. Because the setters write the
 * fields from another class, those fields cannot be private. The setters are public and static, so
 * other code can set a single field without running a full injection.
 */
package ai.brireno.medialabads2.interstitials.internal.mediation.mopub;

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
  private final Provider<AnaBidManager> anaBidManagerProvider;

  private final Provider<String> adUnitNameProvider;

  private final Provider<AdUnit> adUnitProvider;

  private final Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<AnaInterstitialCache> anaInterstitialCacheProvider;

  private final Provider<AnaInterstitial> anaInterstitialProvider;

  /**
   * Only keeps the providers and calls get on none of them, so every binding is resolved later,
   * once per injectMembers call.
   */
  public AnaCustomEventInterstitialMoPub_MembersInjector(Provider<AnaBidManager> anaBidManagerProvider,
      Provider<String> adUnitNameProvider, Provider<AdUnit> adUnitProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<AnaInterstitialCache> anaInterstitialCacheProvider,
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
   * Static factory equivalent to the constructor; every provider here has a distinct type
   * argument, so passing the arguments in the wrong order fails to compile.
   */
  public static MembersInjector<AnaCustomEventInterstitialMoPub> create(
      Provider<AnaBidManager> anaBidManagerProvider, Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Analytics> analyticsProvider,
      Provider<AnaInterstitialCache> anaInterstitialCacheProvider,
      Provider<AnaInterstitial> anaInterstitialProvider) {
    return new AnaCustomEventInterstitialMoPub_MembersInjector(anaBidManagerProvider, adUnitNameProvider, adUnitProvider, anaAdControllerFactoryProvider, analyticsProvider, anaInterstitialCacheProvider, anaInterstitialProvider);
  }

  /**
   * Resolves each provider exactly once per call, in the order below. If a get throws, fields
   * assigned before it keep their new values and later ones stay as they were. Calling it again
   * overwrites every field with newly obtained values, which are fresh or shared objects depending
   * on how each binding is scoped.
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
   * Assigns the field with no null check, so a null from the provider is stored as is; the
   * annotation records the exact field this setter writes.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.mediation.mopub.AnaCustomEventInterstitialMoPub.anaBidManager")
  public static void injectAnaBidManager(AnaCustomEventInterstitialMoPub instance,
      AnaBidManager anaBidManager) {
    instance.anaBidManager = anaBidManager;
  }

  /**
   * The qualifier ties this String to the binding named ad_unit_name, so adUnitNameProvider must
   * come from that binding and not from any other String binding.
   */
  @Named("ad_unit_name")
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.mediation.mopub.AnaCustomEventInterstitialMoPub.adUnitName")
  public static void injectAdUnitName(AnaCustomEventInterstitialMoPub instance,
      String adUnitName) {
    instance.adUnitName = adUnitName;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.mediation.mopub.AnaCustomEventInterstitialMoPub.adUnit")
  public static void injectAdUnit(AnaCustomEventInterstitialMoPub instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.mediation.mopub.AnaCustomEventInterstitialMoPub.anaAdControllerFactory")
  public static void injectAnaAdControllerFactory(AnaCustomEventInterstitialMoPub instance,
      AnaAdControllerFactory anaAdControllerFactory) {
    instance.anaAdControllerFactory = anaAdControllerFactory;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.mediation.mopub.AnaCustomEventInterstitialMoPub.analytics")
  public static void injectAnalytics(AnaCustomEventInterstitialMoPub instance,
      Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.mediation.mopub.AnaCustomEventInterstitialMoPub.anaInterstitialCache")
  public static void injectAnaInterstitialCache(AnaCustomEventInterstitialMoPub instance,
      AnaInterstitialCache anaInterstitialCache) {
    instance.anaInterstitialCache = anaInterstitialCache;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.mediation.mopub.AnaCustomEventInterstitialMoPub.anaInterstitial")
  public static void injectAnaInterstitial(AnaCustomEventInterstitialMoPub instance,
      AnaInterstitial anaInterstitial) {
    instance.anaInterstitial = anaInterstitial;
  }
}

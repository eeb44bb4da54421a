/*
 * Sets the eight dependency fields of an AnaInterstitial from providers captured in the
 * constructor, including its ad unit, logger, bid manager, controller factory and cache.
 * injectMembers walks the providers in a fixed order and hands each value to a matching public
 * static method. That method assigns one field of the target directly, so those fields must not be
 * private. The empty QualifierMetadata means every binding here is matched by type alone, with no
 * name.
 */
package ai.brireno.medialabads2.interstitials.internal.ana;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.di.RootActivityProvider;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class AnaInterstitial_MembersInjector implements MembersInjector<AnaInterstitial> {
  /**
   * The field holds a Provider of RootActivityProvider, so its get() yields the
   * RootActivityProvider object itself, and that object is what the target's field receives.
   */
  public final Provider<RootActivityProvider> rootActivityProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<AnaBidManager> anaBidManagerProvider;

  public final Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider;

  public final Provider<AnaInterstitialCache> anaInterstitialCacheProvider;

  public final Provider<Util> utilProvider;

  /**
   * Only keeps the providers and calls no get() here, so nothing is resolved until injectMembers
   * runs.
   */
  public AnaInterstitial_MembersInjector(Provider<RootActivityProvider> rootActivityProvider,
      Provider<AdUnit> adUnitProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Analytics> analyticsProvider, Provider<AnaBidManager> anaBidManagerProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<AnaInterstitialCache> anaInterstitialCacheProvider, Provider<Util> utilProvider) {
    this.rootActivityProvider = rootActivityProvider;
    this.adUnitProvider = adUnitProvider;
    this.loggerProvider = loggerProvider;
    this.analyticsProvider = analyticsProvider;
    this.anaBidManagerProvider = anaBidManagerProvider;
    this.anaAdControllerFactoryProvider = anaAdControllerFactoryProvider;
    this.anaInterstitialCacheProvider = anaInterstitialCacheProvider;
    this.utilProvider = utilProvider;
  }

  /**
   * Static entry point that does the same as the constructor but returns the MembersInjector
   * interface type.
   */
  public static MembersInjector<AnaInterstitial> create(
      Provider<RootActivityProvider> rootActivityProvider, Provider<AdUnit> adUnitProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<Analytics> analyticsProvider,
      Provider<AnaBidManager> anaBidManagerProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<AnaInterstitialCache> anaInterstitialCacheProvider, Provider<Util> utilProvider) {
    return new AnaInterstitial_MembersInjector(rootActivityProvider, adUnitProvider, loggerProvider, analyticsProvider, anaBidManagerProvider, anaAdControllerFactoryProvider, anaInterstitialCacheProvider, utilProvider);
  }

  @Override
  public void injectMembers(AnaInterstitial instance) {
    // Each call resolves all eight providers again in this order, so injecting the same instance
    // twice replaces every field with whatever the providers return the second time.
    injectRootActivityProvider(instance, rootActivityProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectAnaBidManager(instance, anaBidManagerProvider.get());
    injectAnaAdControllerFactory(instance, anaAdControllerFactoryProvider.get());
    injectAnaInterstitialCache(instance, anaInterstitialCacheProvider.get());
    injectUtil(instance, utilProvider.get());
  }

  /**
   * Public and static so a caller can set this one field without building a full injector; the
   * annotation records the full name of the target field.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial.rootActivityProvider")
  public static void injectRootActivityProvider(AnaInterstitial instance,
      RootActivityProvider rootActivityProvider) {
    instance.rootActivityProvider = rootActivityProvider;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial.adUnit")
  public static void injectAdUnit(AnaInterstitial instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial.logger")
  public static void injectLogger(AnaInterstitial instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial.analytics")
  public static void injectAnalytics(AnaInterstitial instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial.anaBidManager")
  public static void injectAnaBidManager(AnaInterstitial instance, AnaBidManager anaBidManager) {
    instance.anaBidManager = anaBidManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial.anaAdControllerFactory")
  public static void injectAnaAdControllerFactory(AnaInterstitial instance,
      AnaAdControllerFactory anaAdControllerFactory) {
    instance.anaAdControllerFactory = anaAdControllerFactory;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial.anaInterstitialCache")
  public static void injectAnaInterstitialCache(AnaInterstitial instance,
      AnaInterstitialCache anaInterstitialCache) {
    // AnaInterstitialActivity's injector also asks for an AnaInterstitialCache; if that binding is
    // scoped, the two share one cache, and if not, each receives its own.
    instance.anaInterstitialCache = anaInterstitialCache;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial.util")
  public static void injectUtil(AnaInterstitial instance, Util util) {
    // Last step of injectMembers; once it returns, all eight fields hold provider values, null
    // included if a provider returned null, since none of the setters check.
    instance.util = util;
  }
}

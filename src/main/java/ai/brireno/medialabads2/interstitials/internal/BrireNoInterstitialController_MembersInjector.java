/*
 * Fills the dependency fields of a BrireNoInterstitialController that already exists, rather than
 * building one. The component hands fifteen providers to create, which stores them through the
 * constructor. Each later injectMembers call takes one value from every provider and writes it
 * into the given instance. Eleven of the values land in fields inherited from the base controller,
 * and four in fields the interstitial controller declares itself. Until injectMembers has run on
 * an instance, none of these fields hold the injected values.
 */
package ai.brireno.medialabads2.interstitials.internal;

import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.AdUnitAnalytics;
import ai.brireno.medialabads2.analytics.RevenueAnalytics;
import ai.brireno.medialabads2.banners.internal.AmazonApsWrapper;
import ai.brireno.medialabads2.base.AdBaseController_MembersInjector;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialCache;
import ai.brireno.medialabads2.network.ImpressionTracker;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import android.os.Handler;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Provider;

import kotlin.random.Random;

/**
 * Members injector for BrireNoInterstitialController; it fills the base-class fields through
 * AdBaseController_MembersInjector first and then the fields declared on this class.
 */
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class BrireNoInterstitialController_MembersInjector implements MembersInjector<BrireNoInterstitialController> {
  /**
   * Each provider field is final and set once by the constructor. The injector reuses the same
   * fifteen providers for every instance it injects, asking each one again on every call.
   */
  public final Provider<String> adUnitNameProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AnaBidManager> anaBidManagerProvider;

  public final Provider<Util> utilProvider;

  public final Provider<Map<String, String>> customTargetingProvider;

  public final Provider<AdUnitAnalytics> adUnitAnalyticsProvider;

  public final Provider<Gson> gsonProvider;

  public final Provider<AmazonApsWrapper> amazonApsWrapperProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<ImpressionTracker> impressionTrackerProvider;

  public final Provider<RevenueAnalytics> revenueAnalyticsProvider;

  /**
   * The providers from here down feed the four fields declared on the interstitial controller; the
   * ones above feed inherited fields.
   */
  public final Provider<InterstitialLoader> interstitialLoaderProvider;

  public final Provider<AnaInterstitialCache> anaInterstitialCacheProvider;

  public final Provider<Random> randomProvider;

  /**
   * Which Handler this yields depends on how the component wired it; the matching setter below is
   * marked with the main_handler name.
   */
  public final Provider<Handler> handlerProvider;

  /**
   * Parameters arrive in the same order as the fields, inherited-field providers first. create
   * passes them through unchanged, so both lists must be kept in step when a dependency is added.
   */
  public BrireNoInterstitialController_MembersInjector(Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaBidManager> anaBidManagerProvider,
      Provider<Util> utilProvider, Provider<Map<String, String>> customTargetingProvider,
      Provider<AdUnitAnalytics> adUnitAnalyticsProvider, Provider<Gson> gsonProvider,
      Provider<AmazonApsWrapper> amazonApsWrapperProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<ImpressionTracker> impressionTrackerProvider,
      Provider<RevenueAnalytics> revenueAnalyticsProvider,
      Provider<InterstitialLoader> interstitialLoaderProvider,
      Provider<AnaInterstitialCache> anaInterstitialCacheProvider, Provider<Random> randomProvider,
      Provider<Handler> handlerProvider) {
    this.adUnitNameProvider = adUnitNameProvider;
    this.adUnitProvider = adUnitProvider;
    this.anaBidManagerProvider = anaBidManagerProvider;
    this.utilProvider = utilProvider;
    this.customTargetingProvider = customTargetingProvider;
    this.adUnitAnalyticsProvider = adUnitAnalyticsProvider;
    this.gsonProvider = gsonProvider;
    this.amazonApsWrapperProvider = amazonApsWrapperProvider;
    this.loggerProvider = loggerProvider;
    this.impressionTrackerProvider = impressionTrackerProvider;
    this.revenueAnalyticsProvider = revenueAnalyticsProvider;
    this.interstitialLoaderProvider = interstitialLoaderProvider;
    this.anaInterstitialCacheProvider = anaInterstitialCacheProvider;
    this.randomProvider = randomProvider;
    this.handlerProvider = handlerProvider;
  }

  /**
   * Static entry point that only wraps the constructor. Any new provider must appear in both
   * parameter lists and in the call below, at the same position.
   */
  public static MembersInjector<BrireNoInterstitialController> create(
      Provider<String> adUnitNameProvider, Provider<AdUnit> adUnitProvider,
      Provider<AnaBidManager> anaBidManagerProvider, Provider<Util> utilProvider,
      Provider<Map<String, String>> customTargetingProvider,
      Provider<AdUnitAnalytics> adUnitAnalyticsProvider, Provider<Gson> gsonProvider,
      Provider<AmazonApsWrapper> amazonApsWrapperProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<ImpressionTracker> impressionTrackerProvider,
      Provider<RevenueAnalytics> revenueAnalyticsProvider,
      Provider<InterstitialLoader> interstitialLoaderProvider,
      Provider<AnaInterstitialCache> anaInterstitialCacheProvider, Provider<Random> randomProvider,
      Provider<Handler> handlerProvider) {
    return new BrireNoInterstitialController_MembersInjector(adUnitNameProvider, adUnitProvider, anaBidManagerProvider, utilProvider, customTargetingProvider, adUnitAnalyticsProvider, gsonProvider, amazonApsWrapperProvider, loggerProvider, impressionTrackerProvider, revenueAnalyticsProvider, interstitialLoaderProvider, anaInterstitialCacheProvider, randomProvider, handlerProvider);
  }

  /**
   * Inherited fields are written before the subclass fields, and every get() runs once per
   * injection. A provider that creates fresh objects therefore gives each controller its own copy.
   */
  @Override
  public void injectMembers(BrireNoInterstitialController instance) {
    // These static setters live on the base controller's injector and are reused here, so the
    // inherited fields are assigned in one place for every subclass.
    AdBaseController_MembersInjector.injectAdUnitName(instance, adUnitNameProvider.get());
    AdBaseController_MembersInjector.injectAdUnit(instance, adUnitProvider.get());
    AdBaseController_MembersInjector.injectAnaBidManager(instance, anaBidManagerProvider.get());
    AdBaseController_MembersInjector.injectUtil(instance, utilProvider.get());
    AdBaseController_MembersInjector.injectCustomTargeting(instance, customTargetingProvider.get());
    AdBaseController_MembersInjector.injectAdUnitAnalytics(instance, adUnitAnalyticsProvider.get());
    AdBaseController_MembersInjector.injectGson(instance, gsonProvider.get());
    AdBaseController_MembersInjector.injectAmazonApsWrapper(instance, amazonApsWrapperProvider.get());
    AdBaseController_MembersInjector.injectLogger(instance, loggerProvider.get());
    AdBaseController_MembersInjector.injectImpressionTracker(instance, impressionTrackerProvider.get());
    AdBaseController_MembersInjector.injectRevenueAnalytics(instance, revenueAnalyticsProvider.get());
    // The remaining four setters are this class's own and write the controller's fields directly,
    // so those fields must not be private.
    injectInterstitialLoader(instance, interstitialLoaderProvider.get());
    injectAnaInterstitialCache(instance, anaInterstitialCacheProvider.get());
    injectRandom(instance, randomProvider.get());
    injectHandler(instance, handlerProvider.get());
  }

  /**
   * Public and static, so any injector for a subclass of the controller can set this field. The
   * AppLovin loader injector reuses InterstitialLoader_MembersInjector's setters in the same way.
   * The annotation names the exact field written.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController.interstitialLoader")
  public static void injectInterstitialLoader(BrireNoInterstitialController instance,
      InterstitialLoader interstitialLoader) {
    instance.interstitialLoader = interstitialLoader;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController.anaInterstitialCache")
  public static void injectAnaInterstitialCache(BrireNoInterstitialController instance,
      AnaInterstitialCache anaInterstitialCache) {
    instance.anaInterstitialCache = anaInterstitialCache;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController.random")
  public static void injectRandom(BrireNoInterstitialController instance, Random random) {
    instance.random = random;
  }

  /**
   * The Named qualifier ties this setter to the main_handler Handler binding rather than to any
   * other Handler. It is also why the class lists javax.inject.Named in its QualifierMetadata.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController.handler")
  @Named("main_handler")
  public static void injectHandler(BrireNoInterstitialController instance, Handler handler) {
    instance.handler = handler;
  }
}

/*
 * Fills the dependency fields of an AdLoader that already exists, taking one value from each of
 * seventeen providers and writing it straight into the matching field. The constructor and create
 * take the providers in one fixed order and only store them, so nothing is fetched until
 * injectMembers runs. injectMembers then calls get() on each provider once, in declaration order,
 * and hands the value to a static inject method that does a single field assignment. The static
 * methods can also be called on their own to set one field without running the rest.
 */
package ai.brireno.medialabads2.banners.internal;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.di.AdaptiveConfig;
import ai.brireno.medialabads2.di.RootActivityProvider;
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

/**
 * Names the qualifier annotation types tied to AdLoader's injected members; Named is the one that
 * appears on the inject methods below, on injectAdUnitName and injectHandler.
 */
@QualifierMetadata({
    "javax.inject.Named",
    "ai.brireno.medialabads2.di.AdaptiveConfiguration"
})
@DaggerGenerated
public final class AdLoader_MembersInjector implements MembersInjector<AdLoader> {
  // Each provider field is read only inside injectMembers, so the dependency is resolved when an
  // AdLoader is injected, not when this injector is built.
  public final Provider<User> userProvider;

  public final Provider<RootActivityProvider> rootActivityProvider;

  // The only String dependency here; the ad_unit_name qualifier on injectAdUnitName tells its
  // binding apart from other String bindings in the graph.
  public final Provider<String> adUnitNameProvider;

  public final Provider<AnaBidManager> bidManagerProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AdSize> adSizeProvider;

  public final Provider<Map<String, String>> customTargetingProvider;

  public final Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider;

  // The main_handler qualifier on injectHandler selects which Handler binding fills this provider.
  public final Provider<Handler> handlerProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<Util> utilProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<Gson> gsonProvider;

  public final Provider<BrireNoAdViewDeveloperData> developerDataProvider;

  public final Provider<AdaptiveConfig> adaptiveConfigProvider;

  public final Provider<RefreshRateDelegate> refreshRateDelegateProvider;

  public final Provider<TargetingDelegate> targetingDelegateProvider;

  // Stores the providers without calling them, so building the injector fetches no dependency. The
  // parameter order is fixed and must match the order create passes them in.
  public AdLoader_MembersInjector(Provider<User> userProvider,
      Provider<RootActivityProvider> rootActivityProvider,
      Provider<String> adUnitNameProvider, Provider<AnaBidManager> bidManagerProvider,
      Provider<AdUnit> adUnitProvider, Provider<AdSize> adSizeProvider,
      Provider<Map<String, String>> customTargetingProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Handler> handlerProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Util> utilProvider, Provider<Analytics> analyticsProvider,
      Provider<Gson> gsonProvider, Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider,
      Provider<RefreshRateDelegate> refreshRateDelegateProvider,
      Provider<TargetingDelegate> targetingDelegateProvider) {
    this.userProvider = userProvider;
    this.rootActivityProvider = rootActivityProvider;
    this.adUnitNameProvider = adUnitNameProvider;
    this.bidManagerProvider = bidManagerProvider;
    this.adUnitProvider = adUnitProvider;
    this.adSizeProvider = adSizeProvider;
    this.customTargetingProvider = customTargetingProvider;
    this.anaAdControllerFactoryProvider = anaAdControllerFactoryProvider;
    this.handlerProvider = handlerProvider;
    this.loggerProvider = loggerProvider;
    this.utilProvider = utilProvider;
    this.analyticsProvider = analyticsProvider;
    this.gsonProvider = gsonProvider;
    this.developerDataProvider = developerDataProvider;
    this.adaptiveConfigProvider = adaptiveConfigProvider;
    this.refreshRateDelegateProvider = refreshRateDelegateProvider;
    this.targetingDelegateProvider = targetingDelegateProvider;
  }

  // Static factory that forwards its arguments unchanged to the constructor. All seventeen
  // parameters have different type arguments, so a call with two of them swapped fails to compile
  // instead of wiring a value into the wrong field.
  public static MembersInjector<AdLoader> create(Provider<User> userProvider,
      Provider<RootActivityProvider>  rootActivityProvider,
      Provider<String>  adUnitNameProvider, Provider<AnaBidManager>  bidManagerProvider,
      Provider<AdUnit>  adUnitProvider, Provider<AdSize>  adSizeProvider,
      Provider<Map<String, String>>  customTargetingProvider,
      Provider<AnaAdControllerFactory>  anaAdControllerFactoryProvider,
      Provider<Handler>  handlerProvider, Provider<BrireNoAdUnitLog>  loggerProvider,
      Provider<Util>  utilProvider, Provider<Analytics>  analyticsProvider,
      Provider<Gson>  gsonProvider, Provider<BrireNoAdViewDeveloperData>  developerDataProvider,
      Provider<AdaptiveConfig>  adaptiveConfigProvider,
      Provider<RefreshRateDelegate>  refreshRateDelegateProvider,
      Provider<TargetingDelegate>  targetingDelegateProvider) {
    return new AdLoader_MembersInjector(userProvider, rootActivityProvider, adUnitNameProvider, bidManagerProvider, adUnitProvider, adSizeProvider, customTargetingProvider, anaAdControllerFactoryProvider, handlerProvider, loggerProvider, utilProvider, analyticsProvider, gsonProvider, developerDataProvider, adaptiveConfigProvider, refreshRateDelegateProvider, targetingDelegateProvider);
  }

  // Each dependency is fetched with exactly one get() and assigned before the next is fetched. If
  // a get() throws, the method stops there. For example, a failure in handlerProvider.get() leaves
  // the first eight fields set and the last nine holding whatever they held before.
  @Override
  public void injectMembers(AdLoader instance) {
    // A new get() is issued on every injection; whether it returns the same User as last time
    // depends on how the graph scopes that binding.
    injectUser(instance, userProvider.get());
    injectRootActivityProvider(instance, rootActivityProvider.get());
    injectAdUnitName(instance, adUnitNameProvider.get());
    injectBidManager(instance, bidManagerProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectAdSize(instance, adSizeProvider.get());
    injectCustomTargeting(instance, customTargetingProvider.get());
    injectAnaAdControllerFactory(instance, anaAdControllerFactoryProvider.get());
    injectHandler(instance, handlerProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectUtil(instance, utilProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectGson(instance, gsonProvider.get());
    injectDeveloperData(instance, developerDataProvider.get());
    injectAdaptiveConfig(instance, adaptiveConfigProvider.get());
    injectRefreshRateDelegate(instance, refreshRateDelegateProvider.get());
    injectTargetingDelegate(instance, targetingDelegateProvider.get());
  }

  // The annotation records the fully qualified target field. The body writes AdLoader.user
  // directly, so that field must stay visible to this package or this line stops compiling.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.user")
  public static void injectUser(AdLoader instance, User user) {
    // No null check: whatever the caller passes, null included, replaces the current value.
    instance.user = user;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.rootActivityProvider")
  public static void injectRootActivityProvider(AdLoader instance,
      RootActivityProvider rootActivityProvider) {
    instance.rootActivityProvider = rootActivityProvider;
  }

  // The qualifier marks this String as the ad_unit_name binding rather than any other String in
  // the graph.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.adUnitName")
  @Named("ad_unit_name")
  public static void injectAdUnitName(AdLoader instance, String adUnitName) {
    instance.adUnitName = adUnitName;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.bidManager")
  public static void injectBidManager(AdLoader instance, AnaBidManager bidManager) {
    instance.bidManager = bidManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.adUnit")
  public static void injectAdUnit(AdLoader instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.adSize")
  public static void injectAdSize(AdLoader instance, AdSize adSize) {
    instance.adSize = adSize;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.customTargeting")
  public static void injectCustomTargeting(AdLoader instance, Map<String, String> customTargeting) {
    instance.customTargeting = customTargeting;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.anaAdControllerFactory")
  public static void injectAnaAdControllerFactory(AdLoader instance,
      AnaAdControllerFactory anaAdControllerFactory) {
    instance.anaAdControllerFactory = anaAdControllerFactory;
  }

  // The Handler stored is whatever instance the graph returns for the main_handler name.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.handler")
  @Named("main_handler")
  public static void injectHandler(AdLoader instance, Handler handler) {
    instance.handler = handler;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.logger")
  public static void injectLogger(AdLoader instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.util")
  public static void injectUtil(AdLoader instance, Util util) {
    instance.util = util;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.analytics")
  public static void injectAnalytics(AdLoader instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.gson")
  public static void injectGson(AdLoader instance, Gson gson) {
    instance.gson = gson;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.developerData")
  public static void injectDeveloperData(AdLoader instance,
      BrireNoAdViewDeveloperData developerData) {
    instance.developerData = developerData;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.adaptiveConfig")
  public static void injectAdaptiveConfig(AdLoader instance, AdaptiveConfig adaptiveConfig) {
    instance.adaptiveConfig = adaptiveConfig;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.refreshRateDelegate")
  public static void injectRefreshRateDelegate(AdLoader instance,
      RefreshRateDelegate refreshRateDelegate) {
    instance.refreshRateDelegate = refreshRateDelegate;
  }

  // Last assignment in injectMembers, so once that method returns normally all seventeen fields
  // have been written.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdLoader.targetingDelegate")
  public static void injectTargetingDelegate(AdLoader instance,
      TargetingDelegate targetingDelegate) {
    instance.targetingDelegate = targetingDelegate;
  }
}

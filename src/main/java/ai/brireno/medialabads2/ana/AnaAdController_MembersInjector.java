/*
 * Assigns seventeen dependencies into an AnaAdController that already exists. The constructor or
 * create stores one Provider per field. injectMembers then calls get on each Provider and passes
 * the value to a static inject method that writes a single field of the instance. Because those
 * methods are public, a caller can set one field without running the rest. Nothing here builds the
 * controller, and its fields stay unset until injectMembers runs.
 */
package ai.brireno.medialabads2.ana;

import ai.brireno.medialabads2.AdUnitConfigManager;
import ai.brireno.medialabads2.ana.mraid.MraidHelper;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.OmHelper;
import ai.brireno.medialabads2.collections.ObservableWeakSet;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.di.AdActivityProvider;
import ai.brireno.medialabads2.di.AdaptiveConfig;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Records the two qualifier annotations this injector's bindings refer to. The Named ones appear
 * below on injectAdUnitName and injectHandler.
 */
@QualifierMetadata({
    "javax.inject.Named",
    "ai.brireno.medialabads2.di.AdaptiveConfiguration"
})
@DaggerGenerated
public final class AnaAdController_MembersInjector implements MembersInjector<AnaAdController> {
  public final Provider<AdActivityProvider> adActivityProvider;

  public final Provider<AdUnit> adUnitProvider;

  // This binding supplies a String, which is told apart from other String bindings only by the
  // ad_unit_name qualifier on injectAdUnitName.
  public final Provider<String> adUnitNameProvider;

  public final Provider<OmHelper> omHelperProvider;

  public final Provider<ObservableWeakSet<View>> friendlyObstructionsProvider;

  // This is one of two BrireNoAdUnitLog sources; it feeds the logging field, while loggerProvider
  // feeds logger.
  public final Provider<BrireNoAdUnitLog> loggingProvider;

  public final Provider<AdsVisibilityTracker> adsVisibilityTrackerProvider;

  public final Provider<AdUnitConfigManager> adUnitConfigManagerProvider;

  // This is separate from loggingProvider. The two may yield the same logger object or different
  // ones, depending on how each is bound.
  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<PixelHandler> pixelHandlerProvider;

  public final Provider<AnaWebViewFactory> anaWebViewFactoryProvider;

  // The value supplied is an AnaAdView, and it lands in the adViewContainer field.
  public final Provider<AnaAdView> adViewContainerProvider;

  public final Provider<MraidHelper> mraidHelperProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public final Provider<Handler> handlerProvider;

  // This Provider is read last in injectMembers, so if its get throws, every other field is
  // already set.
  public final Provider<AdaptiveConfig> adaptiveConfigProvider;

  // Arguments are positional, and two of them share the type Provider<BrireNoAdUnitLog>. Swapping
  // loggingProvider and loggerProvider still compiles but crosses the two fields. This order must
  // match create and the call inside it.
  public AnaAdController_MembersInjector(Provider<AdActivityProvider> adActivityProvider,
      Provider<AdUnit> adUnitProvider, Provider<String> adUnitNameProvider,
      Provider<OmHelper> omHelperProvider,
      Provider<ObservableWeakSet<View>> friendlyObstructionsProvider,
      Provider<BrireNoAdUnitLog> loggingProvider,
      Provider<AdsVisibilityTracker> adsVisibilityTrackerProvider,
      Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<PixelHandler> pixelHandlerProvider,
      Provider<AnaWebViewFactory> anaWebViewFactoryProvider,
      Provider<AnaAdView> adViewContainerProvider, Provider<MraidHelper> mraidHelperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Handler> handlerProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider) {
    // Each Provider is stored as given, with no null check. A null Provider fails only later, with
    // a NullPointerException when injectMembers calls get on it.
    this.adActivityProvider = adActivityProvider;
    this.adUnitProvider = adUnitProvider;
    this.adUnitNameProvider = adUnitNameProvider;
    this.omHelperProvider = omHelperProvider;
    this.friendlyObstructionsProvider = friendlyObstructionsProvider;
    this.loggingProvider = loggingProvider;
    this.adsVisibilityTrackerProvider = adsVisibilityTrackerProvider;
    this.adUnitConfigManagerProvider = adUnitConfigManagerProvider;
    this.loggerProvider = loggerProvider;
    this.pixelHandlerProvider = pixelHandlerProvider;
    this.anaWebViewFactoryProvider = anaWebViewFactoryProvider;
    this.adViewContainerProvider = adViewContainerProvider;
    this.mraidHelperProvider = mraidHelperProvider;
    this.analyticsProvider = analyticsProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.handlerProvider = handlerProvider;
    this.adaptiveConfigProvider = adaptiveConfigProvider;
  }

  // This static factory does nothing beyond the constructor call. Keeping the two parameter lists
  // identical lets callers switch between them freely.
  public static MembersInjector<AnaAdController> create(
      Provider<AdActivityProvider> adActivityProvider, Provider<AdUnit> adUnitProvider,
      Provider<String> adUnitNameProvider, Provider<OmHelper> omHelperProvider,
      Provider<ObservableWeakSet<View>> friendlyObstructionsProvider,
      Provider<BrireNoAdUnitLog> loggingProvider,
      Provider<AdsVisibilityTracker> adsVisibilityTrackerProvider,
      Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<PixelHandler> pixelHandlerProvider,
      Provider<AnaWebViewFactory> anaWebViewFactoryProvider,
      Provider<AnaAdView> adViewContainerProvider, Provider<MraidHelper> mraidHelperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Handler> handlerProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider) {
    return new AnaAdController_MembersInjector(adActivityProvider, adUnitProvider, adUnitNameProvider, omHelperProvider, friendlyObstructionsProvider, loggingProvider, adsVisibilityTrackerProvider, adUnitConfigManagerProvider, loggerProvider, pixelHandlerProvider, anaWebViewFactoryProvider, adViewContainerProvider, mraidHelperProvider, analyticsProvider, sharedPreferencesProvider, handlerProvider, adaptiveConfigProvider);
  }

  // Calls get once on each of the seventeen Providers, in field declaration order, and assigns
  // each result directly into the instance. No value is checked for null, so a Provider that
  // returns null leaves that field null. If a get throws partway through, the fields before it are
  // already written and the later ones keep their prior values.
  @Override
  public void injectMembers(AnaAdController instance) {
    injectAdActivityProvider(instance, adActivityProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectAdUnitName(instance, adUnitNameProvider.get());
    injectOmHelper(instance, omHelperProvider.get());
    // The TrackedView injector uses the same Provider type. If both resolve to one set instance,
    // obstructions added through either object are visible to the other.
    injectFriendlyObstructions(instance, friendlyObstructionsProvider.get());
    // logging and logger are written separately, each from its own Provider, at this step and at
    // the injectLogger step below.
    injectLogging(instance, loggingProvider.get());
    injectAdsVisibilityTracker(instance, adsVisibilityTrackerProvider.get());
    injectAdUnitConfigManager(instance, adUnitConfigManagerProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectPixelHandler(instance, pixelHandlerProvider.get());
    injectAnaWebViewFactory(instance, anaWebViewFactoryProvider.get());
    injectAdViewContainer(instance, adViewContainerProvider.get());
    injectMraidHelper(instance, mraidHelperProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    // Receives the Handler qualified as main_handler, the same name the AdsVisibilityTracker
    // injector requests.
    injectHandler(instance, handlerProvider.get());
    injectAdaptiveConfig(instance, adaptiveConfigProvider.get());
  }

  // The target field adActivityProvider holds an AdActivityProvider object. It is distinct from
  // this injector's javax Provider field of the same name, whose get supplies that object.
  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.adActivityProvider")
  public static void injectAdActivityProvider(AnaAdController instance,
      AdActivityProvider adActivityProvider) {
    instance.adActivityProvider = adActivityProvider;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.adUnit")
  public static void injectAdUnit(AnaAdController instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  // A plain String type alone cannot separate this binding from other String bindings such as
  // app_id, so the name qualifier selects which one is injected.
  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.adUnitName")
  @Named("ad_unit_name")
  public static void injectAdUnitName(AnaAdController instance, String adUnitName) {
    instance.adUnitName = adUnitName;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.omHelper")
  public static void injectOmHelper(AnaAdController instance, OmHelper omHelper) {
    instance.omHelper = omHelper;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.friendlyObstructions")
  public static void injectFriendlyObstructions(AnaAdController instance,
      ObservableWeakSet<View> friendlyObstructions) {
    instance.friendlyObstructions = friendlyObstructions;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.logging")
  public static void injectLogging(AnaAdController instance, BrireNoAdUnitLog logging) {
    // Writes the logging field, not logger. Calling injectLogger instead would leave this field
    // unset.
    instance.logging = logging;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.adsVisibilityTracker")
  public static void injectAdsVisibilityTracker(AnaAdController instance,
      AdsVisibilityTracker adsVisibilityTracker) {
    instance.adsVisibilityTracker = adsVisibilityTracker;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.adUnitConfigManager")
  public static void injectAdUnitConfigManager(AnaAdController instance,
      AdUnitConfigManager adUnitConfigManager) {
    instance.adUnitConfigManager = adUnitConfigManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.logger")
  public static void injectLogger(AnaAdController instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.pixelHandler")
  public static void injectPixelHandler(AnaAdController instance, PixelHandler pixelHandler) {
    instance.pixelHandler = pixelHandler;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.anaWebViewFactory")
  public static void injectAnaWebViewFactory(AnaAdController instance,
      AnaWebViewFactory anaWebViewFactory) {
    instance.anaWebViewFactory = anaWebViewFactory;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.adViewContainer")
  public static void injectAdViewContainer(AnaAdController instance, AnaAdView adViewContainer) {
    instance.adViewContainer = adViewContainer;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.mraidHelper")
  public static void injectMraidHelper(AnaAdController instance, MraidHelper mraidHelper) {
    instance.mraidHelper = mraidHelper;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.analytics")
  public static void injectAnalytics(AnaAdController instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.sharedPreferences")
  public static void injectSharedPreferences(AnaAdController instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.handler")
  @Named("main_handler")
  public static void injectHandler(AnaAdController instance, Handler handler) {
    instance.handler = handler;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaAdController.adaptiveConfig")
  public static void injectAdaptiveConfig(AnaAdController instance, AdaptiveConfig adaptiveConfig) {
    instance.adaptiveConfig = adaptiveConfig;
  }
}

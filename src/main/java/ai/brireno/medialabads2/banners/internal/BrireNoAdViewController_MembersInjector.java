/*
 * Fills sixteen fields of a BrireNoAdViewController, one Dagger provider per field. The
 * constructor, or create, only stores the providers. injectMembers then calls get on each provider
 * exactly once per instance and passes the value to a static setter, which assigns it straight
 * into the controller's field. Because the setters touch the fields directly, those fields must be
 * visible from this package. Two of the bindings are picked out by Named qualifiers: the ad unit
 * name string and the main handler.
 */
package ai.brireno.medialabads2.banners.internal;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.collections.ObservableWeakSet;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.di.AdActivityProvider;
import ai.brireno.medialabads2.di.AdaptiveConfig;
import ai.brireno.medialabads2.di.RootActivityProvider;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import android.os.Handler;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Names the qualifier annotation types that appear on this injector's bindings. Named
 * distinguishes the String and Handler bindings from any other binding of the same type.
 */
@QualifierMetadata({
    "javax.inject.Named",
    "ai.brireno.medialabads2.di.AdaptiveConfiguration"
})
@DaggerGenerated
public final class BrireNoAdViewController_MembersInjector implements MembersInjector<BrireNoAdViewController> {
  // Every field holds a Provider rather than a value, so looking up a binding is put off until an
  // instance is injected. Whether each get yields a fresh object or a shared one depends on how
  // the binding is scoped, not on this class.
  public final Provider<RootActivityProvider> rootActivityProviderSource;

  public final Provider<AdActivityProvider> bannerActivityProviderSource;

  // A plain String type could match any string binding. The Named("ad_unit_name") qualifier on
  // injectAdUnitName is what ties this provider to the ad unit name.
  public final Provider<String> adUnitNameProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AdSize> adSizeProvider;

  public final Provider<AdViewPreloadersManager> adViewPreloadersManagerProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  // The injected set object is stored as the binding returns it. The controller sees the same
  // instance as every other holder only if the binding hands out a shared one.
  public final Provider<ObservableWeakSet<View>> friendlyObstructionsProvider;

  public final Provider<Map<String, String>> customTargetingProvider;

  public final Provider<Handler> handlerProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<LifecycleOwner> processLifecycleOwnerProvider;

  public final Provider<Util> utilProvider;

  public final Provider<BrireNoAdViewDeveloperData> developerDataProvider;

  public final Provider<AdaptiveConfig> adaptiveConfigProvider;

  public final Provider<RefreshRateDelegate> refreshRateDelegateProvider;

  // Assigns the providers without calling them, so building the injector has no effect on the
  // bindings and cannot fail because of them.
  public BrireNoAdViewController_MembersInjector(
      Provider<RootActivityProvider> rootActivityProviderSource,
      Provider<AdActivityProvider> bannerActivityProviderSource,
      Provider<String> adUnitNameProvider, Provider<AdUnit> adUnitProvider,
      Provider<AdSize> adSizeProvider,
      Provider<AdViewPreloadersManager> adViewPreloadersManagerProvider,
      Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<ObservableWeakSet<View>> friendlyObstructionsProvider,
      Provider<Map<String, String>> customTargetingProvider, Provider<Handler> handlerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<LifecycleOwner> processLifecycleOwnerProvider, Provider<Util> utilProvider,
      Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider,
      Provider<RefreshRateDelegate> refreshRateDelegateProvider) {
    this.rootActivityProviderSource = rootActivityProviderSource;
    this.bannerActivityProviderSource = bannerActivityProviderSource;
    this.adUnitNameProvider = adUnitNameProvider;
    this.adUnitProvider = adUnitProvider;
    this.adSizeProvider = adSizeProvider;
    this.adViewPreloadersManagerProvider = adViewPreloadersManagerProvider;
    this.loggerProvider = loggerProvider;
    this.friendlyObstructionsProvider = friendlyObstructionsProvider;
    this.customTargetingProvider = customTargetingProvider;
    this.handlerProvider = handlerProvider;
    this.analyticsProvider = analyticsProvider;
    this.processLifecycleOwnerProvider = processLifecycleOwnerProvider;
    this.utilProvider = utilProvider;
    this.developerDataProvider = developerDataProvider;
    this.adaptiveConfigProvider = adaptiveConfigProvider;
    this.refreshRateDelegateProvider = refreshRateDelegateProvider;
  }

  // Forwards all sixteen providers to the constructor by position, so each argument must keep the
  // same place it has in the constructor's parameter list.
  public static MembersInjector<BrireNoAdViewController> create(
      Provider<RootActivityProvider> rootActivityProviderSource,
      Provider<AdActivityProvider> bannerActivityProviderSource,
      Provider<String> adUnitNameProvider, Provider<AdUnit> adUnitProvider,
      Provider<AdSize> adSizeProvider,
      Provider<AdViewPreloadersManager> adViewPreloadersManagerProvider,
      Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<ObservableWeakSet<View>> friendlyObstructionsProvider,
      Provider<Map<String, String>> customTargetingProvider, Provider<Handler> handlerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<LifecycleOwner> processLifecycleOwnerProvider, Provider<Util> utilProvider,
      Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider,
      Provider<RefreshRateDelegate> refreshRateDelegateProvider) {
    return new BrireNoAdViewController_MembersInjector(rootActivityProviderSource, bannerActivityProviderSource, adUnitNameProvider, adUnitProvider, adSizeProvider, adViewPreloadersManagerProvider, loggerProvider, friendlyObstructionsProvider, customTargetingProvider, handlerProvider, analyticsProvider, processLifecycleOwnerProvider, utilProvider, developerDataProvider, adaptiveConfigProvider, refreshRateDelegateProvider);
  }

  // Runs the sixteen assignments in this exact order, each preceded by a single get on its
  // provider. If a get throws partway through, the fields before it are already set and the fields
  // after it keep their previous values. A null instance throws NullPointerException once the
  // first provider value has been obtained.
  @Override
  public void injectMembers(BrireNoAdViewController instance) {
    injectRootActivityProvider(instance, rootActivityProviderSource.get());
    injectBannerActivityProvider(instance, bannerActivityProviderSource.get());
    injectAdUnitName(instance, adUnitNameProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectAdSize(instance, adSizeProvider.get());
    injectAdViewPreloadersManager(instance, adViewPreloadersManagerProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectFriendlyObstructions(instance, friendlyObstructionsProvider.get());
    injectCustomTargeting(instance, customTargetingProvider.get());
    injectHandler(instance, handlerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectProcessLifecycleOwner(instance, processLifecycleOwnerProvider.get());
    injectUtil(instance, utilProvider.get());
    injectDeveloperData(instance, developerDataProvider.get());
    injectAdaptiveConfig(instance, adaptiveConfigProvider.get());
    injectRefreshRateDelegate(instance, refreshRateDelegateProvider.get());
  }

  // Each static setter is a single field assignment with no null check, so a null argument leaves
  // the field null. The InjectedFieldSignature names the field it targets.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.rootActivityProvider")
  public static void injectRootActivityProvider(BrireNoAdViewController instance,
      RootActivityProvider rootActivityProvider) {
    instance.rootActivityProvider = rootActivityProvider;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.bannerActivityProvider")
  public static void injectBannerActivityProvider(BrireNoAdViewController instance,
      AdActivityProvider bannerActivityProvider) {
    instance.bannerActivityProvider = bannerActivityProvider;
  }

  // The qualifier marks which String binding fills adUnitName. The value from adUnitNameProvider
  // must come from the binding with this same name.
  @Named("ad_unit_name")
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.adUnitName")
  public static void injectAdUnitName(BrireNoAdViewController instance, String adUnitName) {
    instance.adUnitName = adUnitName;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.adUnit")
  public static void injectAdUnit(BrireNoAdViewController instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.adSize")
  public static void injectAdSize(BrireNoAdViewController instance, AdSize adSize) {
    instance.adSize = adSize;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.adViewPreloadersManager")
  public static void injectAdViewPreloadersManager(BrireNoAdViewController instance,
      AdViewPreloadersManager adViewPreloadersManager) {
    instance.adViewPreloadersManager = adViewPreloadersManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.logger")
  public static void injectLogger(BrireNoAdViewController instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.friendlyObstructions")
  public static void injectFriendlyObstructions(BrireNoAdViewController instance,
      ObservableWeakSet<View> friendlyObstructions) {
    instance.friendlyObstructions = friendlyObstructions;
  }

  // Stores the map reference as given, without copying it, so later changes to that map object are
  // visible to the controller.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.customTargeting")
  public static void injectCustomTargeting(BrireNoAdViewController instance,
      Map<String, String> customTargeting) {
    instance.customTargeting = customTargeting;
  }

  // The main_handler qualifier selects this Handler binding; ClickHandler's handler setter uses
  // the same qualifier.
  @Named("main_handler")
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.handler")
  public static void injectHandler(BrireNoAdViewController instance, Handler handler) {
    instance.handler = handler;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.analytics")
  public static void injectAnalytics(BrireNoAdViewController instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  // The LifecycleOwner binding carries no qualifier here, so whatever unqualified LifecycleOwner
  // the graph provides is the one the controller receives.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.processLifecycleOwner")
  public static void injectProcessLifecycleOwner(BrireNoAdViewController instance,
      LifecycleOwner processLifecycleOwner) {
    instance.processLifecycleOwner = processLifecycleOwner;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.util")
  public static void injectUtil(BrireNoAdViewController instance, Util util) {
    instance.util = util;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.developerData")
  public static void injectDeveloperData(BrireNoAdViewController instance,
      BrireNoAdViewDeveloperData developerData) {
    instance.developerData = developerData;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.adaptiveConfig")
  public static void injectAdaptiveConfig(BrireNoAdViewController instance,
      AdaptiveConfig adaptiveConfig) {
    instance.adaptiveConfig = adaptiveConfig;
  }

  // Last in the injectMembers sequence, so this field stays unset if any earlier provider throws.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.BrireNoAdViewController.refreshRateDelegate")
  public static void injectRefreshRateDelegate(BrireNoAdViewController instance,
      RefreshRateDelegate refreshRateDelegate) {
    instance.refreshRateDelegate = refreshRateDelegate;
  }
}

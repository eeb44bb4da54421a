/*
 * Fills the dependency fields of an AdLoaderAppLovin from a set of javax.inject providers. The
 * providers are captured once, through the constructor or the static create factory, and kept in
 * final fields; each injectMembers call then reads them. Seventeen values that belong to the
 * shared AdLoader base are written through AdLoader_MembersInjector's static setters. Four
 * AppLovin-specific ones are written through this class's own static setters, which assign the
 * loader's fields directly. The MaxAdView dependency is handed over as a provider rather than a
 * value, so the loader, not injection, decides when to obtain a view.
 */
package ai.brireno.medialabads2.banners.internal.adserver.applovin;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.banners.internal.AdLoader_MembersInjector;
import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate;
import ai.brireno.medialabads2.banners.internal.TargetingDelegate;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.ContentUrls;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.di.AdaptiveConfig;
import ai.brireno.medialabads2.di.RootActivityProvider;
import ai.brireno.medialabads2.util.ApsUtils;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import android.os.Handler;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import java.util.Map;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class AdLoaderAppLovin_MembersInjector implements MembersInjector<AdLoaderAppLovin> {
  /**
   * One provider field per injected dependency, 21 in all; they are assigned only in the
   * constructor and never replaced, so the same providers serve every instance this injector
   * fills.
   */
  public final Provider<User> userProvider;

  public final Provider<RootActivityProvider> rootActivityProviderProvider;

  /**
   * The ad unit name comes from a plain String provider; whatever String it yields is stored on
   * the loader as is, with no empty or null check here.
   */
  public final Provider<String> adUnitNameProvider;

  public final Provider<AnaBidManager> bidManagerProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AdSize> adSizeProvider;

  public final Provider<Map<String, String>> customTargetingProvider;

  public final Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider;

  public final Provider<Handler> handlerProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<Util> utilProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<Gson> gsonProvider;

  public final Provider<BrireNoAdViewDeveloperData> developerDataProvider;

  public final Provider<AdaptiveConfig> adaptiveConfigProvider;

  public final Provider<RefreshRateDelegate> refreshRateDelegateProvider;

  public final Provider<TargetingDelegate> targetingDelegateProvider;

  /**
   * Read once per injectMembers call, and the result is stored on the loader's appLovinSdk field.
   */
  public final Provider<AppLovinSdk> appLovinSdkProvider;

  /**
   * Unlike the other providers, this one is never called here; injectMembers passes the provider
   * object itself to the loader.
   */
  public final Provider<MaxAdView> appLovinAdViewProvider;

  public final Provider<ApsUtils> apsUtilsProvider;

  public final Provider<ContentUrls> contentUrlsProvider;

  /**
   * Stores each provider without a null check; a null provider is only noticed later, as a
   * NullPointerException when injectMembers calls get on it, or, for the MaxAdView provider, when
   * the loader does.
   */
  public AdLoaderAppLovin_MembersInjector(Provider<User> userProvider,
      Provider<RootActivityProvider> rootActivityProviderProvider,
      Provider<String> adUnitNameProvider, Provider<AnaBidManager> bidManagerProvider,
      Provider<AdUnit> adUnitProvider, Provider<AdSize> adSizeProvider,
      Provider<Map<String, String>> customTargetingProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Handler> handlerProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Util> utilProvider, Provider<Analytics> analyticsProvider,
      Provider<Gson> gsonProvider, Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider,
      Provider<RefreshRateDelegate> refreshRateDelegateProvider,
      Provider<TargetingDelegate> targetingDelegateProvider,
      Provider<AppLovinSdk> appLovinSdkProvider, Provider<MaxAdView> appLovinAdViewProvider,
      Provider<ApsUtils> apsUtilsProvider, Provider<ContentUrls> contentUrlsProvider) {
    this.userProvider = userProvider;
    this.rootActivityProviderProvider = rootActivityProviderProvider;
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
    this.appLovinSdkProvider = appLovinSdkProvider;
    this.appLovinAdViewProvider = appLovinAdViewProvider;
    this.apsUtilsProvider = apsUtilsProvider;
    this.contentUrlsProvider = contentUrlsProvider;
  }

  /**
   * Forwards its 21 arguments in the same order to the constructor and returns the result typed as
   * MembersInjector<AdLoaderAppLovin>; every parameter has a distinct generic type, so swapped
   * arguments fail to compile.
   */
  public static MembersInjector<AdLoaderAppLovin> create(
      Provider<User> userProvider, Provider<RootActivityProvider> rootActivityProviderProvider,
      Provider<String> adUnitNameProvider, Provider<AnaBidManager> bidManagerProvider,
      Provider<AdUnit> adUnitProvider, Provider<AdSize> adSizeProvider,
      Provider<Map<String, String>> customTargetingProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Handler> handlerProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Util> utilProvider, Provider<Analytics> analyticsProvider,
      Provider<Gson> gsonProvider, Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider,
      Provider<RefreshRateDelegate> refreshRateDelegateProvider,
      Provider<TargetingDelegate> targetingDelegateProvider,
      Provider<AppLovinSdk> appLovinSdkProvider, Provider<MaxAdView> appLovinAdViewProvider,
      Provider<ApsUtils> apsUtilsProvider, Provider<ContentUrls> contentUrlsProvider) {
    return new AdLoaderAppLovin_MembersInjector(userProvider, rootActivityProviderProvider, adUnitNameProvider, bidManagerProvider, adUnitProvider, adSizeProvider, customTargetingProvider, anaAdControllerFactoryProvider, handlerProvider, loggerProvider, utilProvider, analyticsProvider, gsonProvider, developerDataProvider, adaptiveConfigProvider, refreshRateDelegateProvider, targetingDelegateProvider, appLovinSdkProvider, appLovinAdViewProvider, apsUtilsProvider, contentUrlsProvider);
  }

  /**
   * Writes the base AdLoader fields first and the AppLovin fields after. Each get runs here on
   * every call, so whether two loaders share an object depends on the provider's binding, not on
   * this code. If any get throws, the fields written before it stay set and the rest stay as they
   * were.
   */
  @Override
  public void injectMembers(AdLoaderAppLovin instance) {
    // Base-class fields go through AdLoader_MembersInjector, the same setters the DFP loader's
    // injector calls, so assignments to AdLoader's own fields live in one place.
    AdLoader_MembersInjector.injectUser(instance, userProvider.get());
    AdLoader_MembersInjector.injectRootActivityProvider(instance, rootActivityProviderProvider.get());
    AdLoader_MembersInjector.injectAdUnitName(instance, adUnitNameProvider.get());
    AdLoader_MembersInjector.injectBidManager(instance, bidManagerProvider.get());
    AdLoader_MembersInjector.injectAdUnit(instance, adUnitProvider.get());
    AdLoader_MembersInjector.injectAdSize(instance, adSizeProvider.get());
    AdLoader_MembersInjector.injectCustomTargeting(instance, customTargetingProvider.get());
    AdLoader_MembersInjector.injectAnaAdControllerFactory(instance, anaAdControllerFactoryProvider.get());
    AdLoader_MembersInjector.injectHandler(instance, handlerProvider.get());
    AdLoader_MembersInjector.injectLogger(instance, loggerProvider.get());
    AdLoader_MembersInjector.injectUtil(instance, utilProvider.get());
    AdLoader_MembersInjector.injectAnalytics(instance, analyticsProvider.get());
    AdLoader_MembersInjector.injectGson(instance, gsonProvider.get());
    AdLoader_MembersInjector.injectDeveloperData(instance, developerDataProvider.get());
    AdLoader_MembersInjector.injectAdaptiveConfig(instance, adaptiveConfigProvider.get());
    AdLoader_MembersInjector.injectRefreshRateDelegate(instance, refreshRateDelegateProvider.get());
    AdLoader_MembersInjector.injectTargetingDelegate(instance, targetingDelegateProvider.get());
    // From here on the targets are fields declared on AdLoaderAppLovin itself, set through the
    // static setters below.
    injectAppLovinSdk(instance, appLovinSdkProvider.get());
    // Passes the provider, not a MaxAdView, so no view is built during injection; the loader calls
    // get when it needs one, and how many distinct views that yields depends on the provider's
    // binding.
    injectAppLovinAdViewProvider(instance, appLovinAdViewProvider);
    injectApsUtils(instance, apsUtilsProvider.get());
    injectContentUrls(instance, contentUrlsProvider.get());
  }

  /**
   * The annotation records the fully qualified field this setter writes; being static, it needs no
   * injector instance and simply assigns the field on the given loader.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.applovin.AdLoaderAppLovin.appLovinSdk")
  public static void injectAppLovinSdk(AdLoaderAppLovin instance, AppLovinSdk appLovinSdk) {
    instance.appLovinSdk = appLovinSdk;
  }

  /**
   * Stores the Provider<MaxAdView> itself; a later get on the loader side, not this call, creates
   * or fetches the view.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.applovin.AdLoaderAppLovin.appLovinAdViewProvider")
  public static void injectAppLovinAdViewProvider(AdLoaderAppLovin instance,
      Provider<MaxAdView> appLovinAdViewProvider) {
    instance.appLovinAdViewProvider = appLovinAdViewProvider;
  }

  /**
   * Plain field assignment with no null check, so a null from the provider is stored as null on
   * the loader.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.applovin.AdLoaderAppLovin.apsUtils")
  public static void injectApsUtils(AdLoaderAppLovin instance, ApsUtils apsUtils) {
    instance.apsUtils = apsUtils;
  }

  /**
   * Plain assignment of the ContentUrls value fetched in injectMembers; the loader holds the same
   * reference the provider returned.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.applovin.AdLoaderAppLovin.contentUrls")
  public static void injectContentUrls(AdLoaderAppLovin instance, ContentUrls contentUrls) {
    instance.contentUrls = contentUrls;
  }
}

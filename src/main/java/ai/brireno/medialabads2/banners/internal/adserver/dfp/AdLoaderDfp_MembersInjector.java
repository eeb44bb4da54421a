/*
 * Fills the dependency fields of an AdLoaderDfp from javax.inject providers captured at
 * construction. It follows the same pattern as the AppLovin loader's injector for the seventeen
 * shared AdLoader fields, writing them through AdLoader_MembersInjector. It adds one
 * loader-specific dependency, a provider of AdManagerAdView. That provider is stored on the loader
 * without being called, so injection obtains no ad view and the loader chooses when to get one.
 * Each of the other providers is called once per injectMembers call.
 */
package ai.brireno.medialabads2.banners.internal.adserver.dfp;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.banners.internal.AdLoader_MembersInjector;
import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate;
import ai.brireno.medialabads2.banners.internal.TargetingDelegate;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.di.AdaptiveConfig;
import ai.brireno.medialabads2.di.RootActivityProvider;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import android.os.Handler;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import java.util.Map;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class AdLoaderDfp_MembersInjector implements MembersInjector<AdLoaderDfp> {
  /**
   * Eighteen provider fields, set only by the constructor; the first seventeen match the base
   * AdLoader dependencies in type and in the order injectMembers writes them.
   */
  public final Provider<User> userProvider;

  public final Provider<RootActivityProvider> rootActivityProviderProvider;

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
   * Never called by this class; it is forwarded as is, so the loader controls when an
   * AdManagerAdView is obtained.
   */
  public final Provider<AdManagerAdView> adManagerAdViewProvider;

  /**
   * No null checks: a null provider fails only when its get is called, which for
   * adManagerAdViewProvider happens in the loader, not here.
   */
  public AdLoaderDfp_MembersInjector(Provider<User> userProvider,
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
      Provider<AdManagerAdView> adManagerAdViewProvider) {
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
    this.adManagerAdViewProvider = adManagerAdViewProvider;
  }

  /**
   * Forwards the eighteen arguments in order to the constructor and returns the result typed as
   * MembersInjector<AdLoaderDfp>; since every parameter has a distinct generic type, swapped
   * arguments fail to compile.
   */
  public static MembersInjector<AdLoaderDfp> create(Provider<User> userProvider,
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
      Provider<AdManagerAdView> adManagerAdViewProvider) {
    return new AdLoaderDfp_MembersInjector(userProvider, rootActivityProviderProvider, adUnitNameProvider, bidManagerProvider, adUnitProvider, adSizeProvider, customTargetingProvider, anaAdControllerFactoryProvider, handlerProvider, loggerProvider, utilProvider, analyticsProvider, gsonProvider, developerDataProvider, adaptiveConfigProvider, refreshRateDelegateProvider, targetingDelegateProvider, adManagerAdViewProvider);
  }

  /**
   * Base fields are written before the DFP field. Each get runs on every call, so whether two
   * loaders share an object depends on the provider's binding, not on this code. A get that throws
   * leaves earlier fields set and later ones untouched.
   */
  @Override
  public void injectMembers(AdLoaderDfp instance) {
    // Uses AdLoader_MembersInjector's setters for AdLoader's own fields, exactly the calls the
    // AppLovin injector makes.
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
    // The only loader-specific step; the provider object, not a view, is stored.
    injectAdManagerAdViewProvider(instance, adManagerAdViewProvider);
  }

  /**
   * The annotation records the qualified field name this setter writes; the field is assigned
   * directly, so it must be visible from this class.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.dfp.AdLoaderDfp.adManagerAdViewProvider")
  public static void injectAdManagerAdViewProvider(AdLoaderDfp instance,
      Provider<AdManagerAdView> adManagerAdViewProvider) {
    // Replaces any provider already stored on the instance, so a second injectMembers call writes
    // this injector's provider again.
    instance.adManagerAdViewProvider = adManagerAdViewProvider;
  }
}

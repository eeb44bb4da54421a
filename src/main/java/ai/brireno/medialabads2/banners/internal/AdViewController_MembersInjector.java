/*
 * Fills an AdViewController's injected fields in two groups. Eleven are set through the static
 * methods of AdBaseController_MembersInjector, and after them five of its own are set through the
 * static methods here. The sixteen providers are stored by the constructor and called only inside
 * injectMembers, with one get() per field. Reusing the base injector's setters leaves one place
 * that writes each shared field. This class writes only rootActivityProvider, user, adSize,
 * adLoader and developerData directly.
 */
package ai.brireno.medialabads2.banners.internal;

import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.AdUnitAnalytics;
import ai.brireno.medialabads2.analytics.RevenueAnalytics;
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.base.AdBaseController_MembersInjector;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.di.RootActivityProvider;
import ai.brireno.medialabads2.network.ImpressionTracker;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import java.util.Map;

import javax.inject.Provider;

/**
 * No entries, because none of the inject methods in this class carries a qualifier, unlike the
 * Named ones on the AdLoader and AdViewPreloader injectors.
 */
@QualifierMetadata
@DaggerGenerated
public final class AdViewController_MembersInjector implements MembersInjector<AdViewController> {
  public final Provider<String> adUnitNameProvider;

  public final Provider<AdUnit> adUnitProvider;

  /**
   * Feeds the base setter injectAnaBidManager, whose name differs from this field's; the pairing
   * is made by the call in injectMembers, not by name.
   */
  public final Provider<AnaBidManager> bidManagerProvider;

  public final Provider<Util> utilProvider;

  public final Provider<Map<String, String>> customTargetingProvider;

  public final Provider<AdUnitAnalytics> adUnitAnalyticsProvider;

  public final Provider<Gson> gsonProvider;

  public final Provider<AmazonApsWrapper> amazonApsWrapperProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<ImpressionTracker> impressionTrackerProvider;

  public final Provider<RevenueAnalytics> revenueAnalyticsProvider;

  public final Provider<RootActivityProvider> rootActivityProvider;

  public final Provider<User> userProvider;

  public final Provider<AdSize> adSizeProvider;

  /**
   * Supplies the AdLoader this controller keeps; that AdLoader's own fields are a separate set of
   * providers with their own injector.
   */
  public final Provider<AdLoader> adLoaderProvider;

  public final Provider<BrireNoAdViewDeveloperData> developerDataProvider;

  /**
   * Stores all sixteen providers without calling any of them; the argument order must match the
   * one create uses.
   */
  public AdViewController_MembersInjector(Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaBidManager> bidManagerProvider,
      Provider<Util> utilProvider, Provider<Map<String, String>> customTargetingProvider,
      Provider<AdUnitAnalytics> adUnitAnalyticsProvider, Provider<Gson> gsonProvider,
      Provider<AmazonApsWrapper> amazonApsWrapperProvider,
      Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<ImpressionTracker> impressionTrackerProvider,
      Provider<RevenueAnalytics> revenueAnalyticsProvider,
      Provider<RootActivityProvider> rootActivityProvider, Provider<User> userProvider,
      Provider<AdSize> adSizeProvider, Provider<AdLoader> adLoaderProvider,
      Provider<BrireNoAdViewDeveloperData> developerDataProvider) {
    this.adUnitNameProvider = adUnitNameProvider;
    this.adUnitProvider = adUnitProvider;
    this.bidManagerProvider = bidManagerProvider;
    this.utilProvider = utilProvider;
    this.customTargetingProvider = customTargetingProvider;
    this.adUnitAnalyticsProvider = adUnitAnalyticsProvider;
    this.gsonProvider = gsonProvider;
    this.amazonApsWrapperProvider = amazonApsWrapperProvider;
    this.loggerProvider = loggerProvider;
    this.impressionTrackerProvider = impressionTrackerProvider;
    this.revenueAnalyticsProvider = revenueAnalyticsProvider;
    this.rootActivityProvider = rootActivityProvider;
    this.userProvider = userProvider;
    this.adSizeProvider = adSizeProvider;
    this.adLoaderProvider = adLoaderProvider;
    this.developerDataProvider = developerDataProvider;
  }

  /**
   * Forwards unchanged to the constructor. Every parameter has a different type argument, so a
   * swapped pair fails to compile.
   */
  public static MembersInjector<AdViewController> create(Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaBidManager> bidManagerProvider,
      Provider<Util> utilProvider, Provider<Map<String, String>> customTargetingProvider,
      Provider<AdUnitAnalytics> adUnitAnalyticsProvider, Provider<Gson> gsonProvider,
      Provider<AmazonApsWrapper> amazonApsWrapperProvider,
      Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<ImpressionTracker> impressionTrackerProvider,
      Provider<RevenueAnalytics> revenueAnalyticsProvider,
      Provider<RootActivityProvider> rootActivityProvider, Provider<User> userProvider,
      Provider<AdSize> adSizeProvider, Provider<AdLoader> adLoaderProvider,
      Provider<BrireNoAdViewDeveloperData> developerDataProvider) {
    return new AdViewController_MembersInjector(adUnitNameProvider, adUnitProvider, bidManagerProvider, utilProvider, customTargetingProvider, adUnitAnalyticsProvider, gsonProvider, amazonApsWrapperProvider, loggerProvider, impressionTrackerProvider, revenueAnalyticsProvider, rootActivityProvider, userProvider, adSizeProvider, adLoaderProvider, developerDataProvider);
  }

  /**
   * Fields written through the base injector come first, then this class's own, each after exactly
   * one get() on its provider. An exception from any get() stops the method there. For example,
   * one thrown by adLoaderProvider.get() leaves the first fourteen fields set and developerData
   * untouched.
   */
  @Override
  public void injectMembers(AdViewController instance) {
    AdBaseController_MembersInjector.injectAdUnitName(instance, adUnitNameProvider.get());
    AdBaseController_MembersInjector.injectAdUnit(instance, adUnitProvider.get());
    AdBaseController_MembersInjector.injectAnaBidManager(instance, bidManagerProvider.get());
    AdBaseController_MembersInjector.injectUtil(instance, utilProvider.get());
    AdBaseController_MembersInjector.injectCustomTargeting(instance, customTargetingProvider.get());
    AdBaseController_MembersInjector.injectAdUnitAnalytics(instance, adUnitAnalyticsProvider.get());
    AdBaseController_MembersInjector.injectGson(instance, gsonProvider.get());
    AdBaseController_MembersInjector.injectAmazonApsWrapper(instance, amazonApsWrapperProvider.get());
    AdBaseController_MembersInjector.injectLogger(instance, loggerProvider.get());
    AdBaseController_MembersInjector.injectImpressionTracker(instance, impressionTrackerProvider.get());
    AdBaseController_MembersInjector.injectRevenueAnalytics(instance, revenueAnalyticsProvider.get());
    // From here on the setters are this class's own; they write to AdViewController's fields
    // rather than through the base injector.
    injectRootActivityProvider(instance, rootActivityProvider.get());
    injectUser(instance, userProvider.get());
    injectAdSize(instance, adSizeProvider.get());
    injectAdLoader(instance, adLoaderProvider.get());
    injectDeveloperData(instance, developerDataProvider.get());
  }

  /**
   * Writes AdViewController.rootActivityProvider directly, so that field must remain visible to
   * this package.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewController.rootActivityProvider")
  public static void injectRootActivityProvider(AdViewController instance,
      RootActivityProvider rootActivityProvider) {
    instance.rootActivityProvider = rootActivityProvider;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewController.user")
  public static void injectUser(AdViewController instance, User user) {
    instance.user = user;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewController.adSize")
  public static void injectAdSize(AdViewController instance, AdSize adSize) {
    instance.adSize = adSize;
  }

  /**
   * Assigns the fetched AdLoader as-is; a null is stored without a check.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewController.adLoader")
  public static void injectAdLoader(AdViewController instance, AdLoader adLoader) {
    instance.adLoader = adLoader;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewController.developerData")
  public static void injectDeveloperData(AdViewController instance,
      BrireNoAdViewDeveloperData developerData) {
    instance.developerData = developerData;
  }
}

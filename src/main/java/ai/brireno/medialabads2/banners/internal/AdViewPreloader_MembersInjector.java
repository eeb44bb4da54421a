/*
 * Fills an AdViewPreloader's dependency fields from thirteen providers, which the constructor
 * stores and injectMembers alone reads. Twelve fields receive a value fetched once with get().
 * adViewProvider instead receives the Provider object itself, so the preloader can ask for AdView
 * instances when it needs them rather than holding one fixed at injection time. Each static inject
 * method does a single field assignment and can be called on its own.
 */
package ai.brireno.medialabads2.banners.internal;

import ai.brireno.medialabads2.AdUnitConfigManager;
import ai.brireno.medialabads2.ana.AnaBidManagerMap;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.collections.ObservableWeakSet;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import android.content.SharedPreferences;
import android.view.View;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Named is the one qualifier type used in this class, on injectAdUnitName.
 */
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class AdViewPreloader_MembersInjector implements MembersInjector<AdViewPreloader> {
  public final Provider<String> adUnitNameProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AdSize> adSizeProvider;

  /**
   * loggerProvider and adUnitLogProvider have the same type, Provider<BrireNoAdUnitLog>, and fill
   * two separate fields, logger and adUnitLog. Only argument position decides which binding goes
   * to which field.
   */
  public final Provider<BrireNoAdUnitLog> loggerProvider;

  /**
   * The set returned by get() is stored as the same reference, not copied.
   */
  public final Provider<ObservableWeakSet<View>> friendlyObstructionsProvider;

  public final Provider<Map<String, String>> customTargetingProvider;

  /**
   * Kept as a Provider and passed on unresolved. It is the only provider in this class whose get()
   * injectMembers does not call.
   */
  public final Provider<AdView> adViewProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<AdUnitConfigManager> adUnitConfigManagerProvider;

  public final Provider<AnaBidManagerMap> bidManagerMapProvider;

  /**
   * Despite the name, this field's get() is called during injection, and the preloader receives an
   * AdaptiveHeightProvider value, not a Provider.
   */
  public final Provider<AdaptiveHeightProvider> adaptiveHeightProvider;

  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public final Provider<BrireNoAdUnitLog> adUnitLogProvider;

  /**
   * Stores the thirteen providers untouched. The two Provider<BrireNoAdUnitLog> parameters sit
   * fourth and last, and a call that swaps them still compiles but sends each log to the other
   * field.
   */
  public AdViewPreloader_MembersInjector(Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AdSize> adSizeProvider,
      Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<ObservableWeakSet<View>> friendlyObstructionsProvider,
      Provider<Map<String, String>> customTargetingProvider, Provider<AdView> adViewProvider,
      Provider<Analytics> analyticsProvider, Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<AnaBidManagerMap> bidManagerMapProvider,
      Provider<AdaptiveHeightProvider> adaptiveHeightProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BrireNoAdUnitLog> adUnitLogProvider) {
    this.adUnitNameProvider = adUnitNameProvider;
    this.adUnitProvider = adUnitProvider;
    this.adSizeProvider = adSizeProvider;
    this.loggerProvider = loggerProvider;
    this.friendlyObstructionsProvider = friendlyObstructionsProvider;
    this.customTargetingProvider = customTargetingProvider;
    this.adViewProvider = adViewProvider;
    this.analyticsProvider = analyticsProvider;
    this.adUnitConfigManagerProvider = adUnitConfigManagerProvider;
    this.bidManagerMapProvider = bidManagerMapProvider;
    this.adaptiveHeightProvider = adaptiveHeightProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.adUnitLogProvider = adUnitLogProvider;
  }

  /**
   * Forwards to the constructor in the same order. Because loggerProvider and adUnitLogProvider
   * share one type, the compiler cannot catch an exchange of those two arguments here either.
   */
  public static MembersInjector<AdViewPreloader> create(Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AdSize>  adSizeProvider,
      Provider<BrireNoAdUnitLog>  loggerProvider,
      Provider<ObservableWeakSet<View>>  friendlyObstructionsProvider,
      Provider<Map<String, String>>  customTargetingProvider,
      Provider<AdView>  adViewProvider, Provider<Analytics>  analyticsProvider,
      Provider<AdUnitConfigManager>  adUnitConfigManagerProvider,
      Provider<AnaBidManagerMap>  bidManagerMapProvider,
      Provider<AdaptiveHeightProvider>  adaptiveHeightProvider,
      Provider<SharedPreferences>  sharedPreferencesProvider,
      Provider<BrireNoAdUnitLog>  adUnitLogProvider) {
    return new AdViewPreloader_MembersInjector(adUnitNameProvider, adUnitProvider, adSizeProvider, loggerProvider, friendlyObstructionsProvider, customTargetingProvider, adViewProvider, analyticsProvider, adUnitConfigManagerProvider, bidManagerMapProvider, adaptiveHeightProvider, sharedPreferencesProvider, adUnitLogProvider);
  }

  /**
   * Makes twelve get() calls and one pass-through, in field order. For example, if
   * bidManagerMapProvider.get() throws, the first nine fields, adViewProvider among them, are
   * already set. adaptiveHeightProvider, sharedPreferences and adUnitLog then keep whatever they
   * held before.
   */
  @Override
  public void injectMembers(AdViewPreloader instance) {
    injectAdUnitName(instance, adUnitNameProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectAdSize(instance, adSizeProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectFriendlyObstructions(instance, friendlyObstructionsProvider.get());
    injectCustomTargeting(instance, customTargetingProvider.get());
    // No get() here, so injection neither creates nor looks up an AdView; the field receives
    // adViewProvider itself.
    injectAdViewProvider(instance, adViewProvider);
    injectAnalytics(instance, analyticsProvider.get());
    injectAdUnitConfigManager(instance, adUnitConfigManagerProvider.get());
    injectBidManagerMap(instance, bidManagerMapProvider.get());
    injectAdaptiveHeightProvider(instance, adaptiveHeightProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectAdUnitLog(instance, adUnitLogProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.adUnitName")
  @Named("ad_unit_name")
  public static void injectAdUnitName(AdViewPreloader instance, String adUnitName) {
    instance.adUnitName = adUnitName;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.adUnit")
  public static void injectAdUnit(AdViewPreloader instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.adSize")
  public static void injectAdSize(AdViewPreloader instance, AdSize adSize) {
    instance.adSize = adSize;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.logger")
  public static void injectLogger(AdViewPreloader instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.friendlyObstructions")
  public static void injectFriendlyObstructions(AdViewPreloader instance,
      ObservableWeakSet<View> friendlyObstructions) {
    instance.friendlyObstructions = friendlyObstructions;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.customTargeting")
  public static void injectCustomTargeting(AdViewPreloader instance,
      Map<String, String> customTargeting) {
    instance.customTargeting = customTargeting;
  }

  /**
   * The parameter type is Provider<AdView>, not AdView. Callers of this static method must pass a
   * provider, and each later get() by the preloader goes to that provider.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.adViewProvider")
  public static void injectAdViewProvider(AdViewPreloader instance,
      Provider<AdView> adViewProvider) {
    instance.adViewProvider = adViewProvider;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.analytics")
  public static void injectAnalytics(AdViewPreloader instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.adUnitConfigManager")
  public static void injectAdUnitConfigManager(AdViewPreloader instance,
      AdUnitConfigManager adUnitConfigManager) {
    instance.adUnitConfigManager = adUnitConfigManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.bidManagerMap")
  public static void injectBidManagerMap(AdViewPreloader instance,
      AnaBidManagerMap bidManagerMap) {
    instance.bidManagerMap = bidManagerMap;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.adaptiveHeightProvider")
  public static void injectAdaptiveHeightProvider(AdViewPreloader instance,
      AdaptiveHeightProvider adaptiveHeightProvider) {
    instance.adaptiveHeightProvider = adaptiveHeightProvider;
  }

  /**
   * Stores whichever SharedPreferences instance the graph binds; what it reads and writes is
   * decided by that binding.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.sharedPreferences")
  public static void injectSharedPreferences(AdViewPreloader instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  /**
   * Separate from logger above even though both hold a BrireNoAdUnitLog. This one is written last
   * in injectMembers, so it is set only if every earlier get() succeeded.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdViewPreloader.adUnitLog")
  public static void injectAdUnitLog(AdViewPreloader instance, BrireNoAdUnitLog adUnitLog) {
    instance.adUnitLog = adUnitLog;
  }
}

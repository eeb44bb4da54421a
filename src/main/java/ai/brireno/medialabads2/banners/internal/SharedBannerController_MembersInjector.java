/*
 * Fills the five fields of a SharedBannerController. Four of them receive a single value drawn
 * from their provider at injection time, while the ad view field keeps the provider itself so that
 * the controller can call get later. The static setters assign each field directly. Two qualifiers
 * pick bindings: a Named string for the ad view provider and SdkBannerScope for the MLLogger.
 */
package ai.brireno.medialabads2.banners.internal;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdView;
import ai.brireno.medialabads2.di.SdkBannerScope;
import ai.brireno.medialabads2.util.MLLogger;
import ai.brireno.medialabads2.util.Util;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Names the qualifier types in use here. Named selects the ad view binding and SdkBannerScope
 * selects the logger binding.
 */
@QualifierMetadata({
    "javax.inject.Named",
    "ai.brireno.medialabads2.di.SdkBannerScope"
})
@DaggerGenerated
public final class SharedBannerController_MembersInjector implements MembersInjector<SharedBannerController> {
  public final Provider<Util> utilProvider;

  // Holds the provider that is later handed over whole, instead of a value taken from it.
  public final Provider<BrireNoAdView> brireNoAdViewProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<MLLogger> loggerProvider;

  public final Provider<AdaptiveHeightProvider> adaptiveHeightProviderSource;

  // Stores the five providers without calling any of them.
  public SharedBannerController_MembersInjector(Provider<Util> utilProvider,
      Provider<BrireNoAdView> brireNoAdViewProvider, Provider<Analytics> analyticsProvider,
      Provider<MLLogger> loggerProvider,
      Provider<AdaptiveHeightProvider> adaptiveHeightProviderSource) {
    this.utilProvider = utilProvider;
    this.brireNoAdViewProvider = brireNoAdViewProvider;
    this.analyticsProvider = analyticsProvider;
    this.loggerProvider = loggerProvider;
    this.adaptiveHeightProviderSource = adaptiveHeightProviderSource;
  }

  public static MembersInjector<SharedBannerController> create(Provider<Util> utilProvider,
      Provider<BrireNoAdView> brireNoAdViewProvider, Provider<Analytics> analyticsProvider,
      Provider<MLLogger> loggerProvider,
      Provider<AdaptiveHeightProvider> adaptiveHeightProviderSource) {
    return new SharedBannerController_MembersInjector(utilProvider, brireNoAdViewProvider, analyticsProvider, loggerProvider, adaptiveHeightProviderSource);
  }

  // Fields are set in the order util, ad view provider, analytics, logger, then adaptive height
  // provider. A get that throws leaves the fields after it unset.
  @Override
  public void injectMembers(SharedBannerController instance) {
    injectUtil(instance, utilProvider.get());
    // Unlike the other fields, the provider itself is injected rather than its value, so each get
    // on the field may supply a BrireNoAdView on demand instead of one fixed at injection time.
    injectBrireNoAdViewProvider(instance, brireNoAdViewProvider);
    injectAnalytics(instance, analyticsProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectAdaptiveHeightProvider(instance, adaptiveHeightProviderSource.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.SharedBannerController.util")
  public static void injectUtil(SharedBannerController instance, Util util) {
    instance.util = util;
  }

  // The shared_banner_media_lab_ad_view qualifier picks which BrireNoAdView binding the stored
  // provider yields from each get call.
  @Named("shared_banner_media_lab_ad_view")
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.SharedBannerController.brireNoAdViewProvider")
  public static void injectBrireNoAdViewProvider(SharedBannerController instance,
      Provider<BrireNoAdView> brireNoAdViewProvider) {
    instance.brireNoAdViewProvider = brireNoAdViewProvider;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.SharedBannerController.analytics")
  public static void injectAnalytics(SharedBannerController instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  // SdkBannerScope is used here as a qualifier, as the QualifierMetadata list shows. It picks the
  // MLLogger binding this field receives rather than any other MLLogger.
  @SdkBannerScope
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.SharedBannerController.logger")
  public static void injectLogger(SharedBannerController instance, MLLogger logger) {
    instance.logger = logger;
  }

  // The AdaptiveHeightProvider is fetched once, with get, at injection time, unlike the ad view
  // provider, which is stored without being called.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.SharedBannerController.adaptiveHeightProvider")
  public static void injectAdaptiveHeightProvider(SharedBannerController instance,
      AdaptiveHeightProvider adaptiveHeightProvider) {
    instance.adaptiveHeightProvider = adaptiveHeightProvider;
  }
}

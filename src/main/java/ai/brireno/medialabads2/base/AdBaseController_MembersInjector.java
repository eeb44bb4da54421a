/*
 * Fills the dependency fields of an AdBaseController from eleven javax.inject providers, one per
 * field. The providers are captured at construction and not called until injectMembers. That
 * method asks each provider for a value in a fixed order and hands it to a matching static setter,
 * which writes straight into the controller's field. The static setters can also be called on
 * their own to set a single field. The ad unit name is the one value selected by a qualifier, the
 * "ad_unit_name" name, so it is kept apart from any other String the graph offers.
 */
package ai.brireno.medialabads2.base;

import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.AdUnitAnalytics;
import ai.brireno.medialabads2.analytics.RevenueAnalytics;
import ai.brireno.medialabads2.banners.internal.AmazonApsWrapper;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.network.ImpressionTracker;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Lists javax.inject.Named as the only qualifier type among the injected values; it applies to the
 * ad unit name string.
 */
@QualifierMetadata({
    "javax.inject.Named"
})
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AdBaseController_MembersInjector implements MembersInjector<AdBaseController> {
  // Supplies the String bound under the name "ad_unit_name". Like every provider field here, it is
  // queried again on each injectMembers call rather than cached by this class.
  public final Provider<String> adUnitNameProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AnaBidManager> anaBidManagerProvider;

  public final Provider<Util> utilProvider;

  // Supplies the custom targeting map of string keys to string values.
  public final Provider<Map<String, String>> customTargetingProvider;

  public final Provider<AdUnitAnalytics> adUnitAnalyticsProvider;

  public final Provider<Gson> gsonProvider;

  public final Provider<AmazonApsWrapper> amazonApsWrapperProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<ImpressionTracker> impressionTrackerProvider;

  public final Provider<RevenueAnalytics> revenueAnalyticsProvider;

  // Only stores the providers. No provider is called here, so nothing is resolved until
  // injectMembers runs.
  public AdBaseController_MembersInjector(Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaBidManager> anaBidManagerProvider,
      Provider<Util> utilProvider, Provider<Map<String, String>> customTargetingProvider,
      Provider<AdUnitAnalytics> adUnitAnalyticsProvider, Provider<Gson> gsonProvider,
      Provider<AmazonApsWrapper> amazonApsWrapperProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<ImpressionTracker> impressionTrackerProvider,
      Provider<RevenueAnalytics> revenueAnalyticsProvider) {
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
  }

  // Static factory that forwards its providers, in the same order, to the constructor.
  public static MembersInjector<AdBaseController> create(Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaBidManager> anaBidManagerProvider,
      Provider<Util> utilProvider, Provider<Map<String, String>> customTargetingProvider,
      Provider<AdUnitAnalytics> adUnitAnalyticsProvider, Provider<Gson> gsonProvider,
      Provider<AmazonApsWrapper> amazonApsWrapperProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<ImpressionTracker> impressionTrackerProvider,
      Provider<RevenueAnalytics> revenueAnalyticsProvider) {
    return new AdBaseController_MembersInjector(adUnitNameProvider, adUnitProvider, anaBidManagerProvider, utilProvider, customTargetingProvider, adUnitAnalyticsProvider, gsonProvider, amazonApsWrapperProvider, loggerProvider, impressionTrackerProvider, revenueAnalyticsProvider);
  }

  // Calls get on each provider and assigns the result in field order, from the ad unit name to
  // revenue analytics. If one get throws, the fields before it are already set and the ones after
  // it keep their old values. Whether a second call hands out the same objects depends on how each
  // binding is scoped, not on this class.
  @Override
  public void injectMembers(AdBaseController instance) {
    injectAdUnitName(instance, adUnitNameProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectAnaBidManager(instance, anaBidManagerProvider.get());
    injectUtil(instance, utilProvider.get());
    injectCustomTargeting(instance, customTargetingProvider.get());
    injectAdUnitAnalytics(instance, adUnitAnalyticsProvider.get());
    injectGson(instance, gsonProvider.get());
    injectAmazonApsWrapper(instance, amazonApsWrapperProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectImpressionTracker(instance, impressionTrackerProvider.get());
    // Revenue analytics is set last, so the controller is fully filled only once this line
    // returns.
    injectRevenueAnalytics(instance, revenueAnalyticsProvider.get());
  }

  // The @Named annotation matches the qualifier on the target field. The setter writes that field
  // directly, which the language allows only because the field is not private and this class
  // shares its package.
  @Named("ad_unit_name")
  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.adUnitName")
  public static void injectAdUnitName(AdBaseController instance, String adUnitName) {
    instance.adUnitName = adUnitName;
  }

  // Static setters like this one overwrite the field with whatever is passed, null included; no
  // check is made here.
  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.adUnit")
  public static void injectAdUnit(AdBaseController instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.anaBidManager")
  public static void injectAnaBidManager(AdBaseController instance, AnaBidManager anaBidManager) {
    instance.anaBidManager = anaBidManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.util")
  public static void injectUtil(AdBaseController instance, Util util) {
    instance.util = util;
  }

  // Assigns the same map object the provider returned, not a copy, so later changes to that map
  // are seen through the controller's field.
  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.customTargeting")
  public static void injectCustomTargeting(AdBaseController instance,
      Map<String, String> customTargeting) {
    instance.customTargeting = customTargeting;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.adUnitAnalytics")
  public static void injectAdUnitAnalytics(AdBaseController instance,
      AdUnitAnalytics adUnitAnalytics) {
    instance.adUnitAnalytics = adUnitAnalytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.gson")
  public static void injectGson(AdBaseController instance, Gson gson) {
    instance.gson = gson;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.amazonApsWrapper")
  public static void injectAmazonApsWrapper(AdBaseController instance,
      AmazonApsWrapper amazonApsWrapper) {
    instance.amazonApsWrapper = amazonApsWrapper;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.logger")
  public static void injectLogger(AdBaseController instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.impressionTracker")
  public static void injectImpressionTracker(AdBaseController instance,
      ImpressionTracker impressionTracker) {
    instance.impressionTracker = impressionTracker;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.base.AdBaseController.revenueAnalytics")
  public static void injectRevenueAnalytics(AdBaseController instance,
      RevenueAnalytics revenueAnalytics) {
    instance.revenueAnalytics = revenueAnalytics;
  }
}

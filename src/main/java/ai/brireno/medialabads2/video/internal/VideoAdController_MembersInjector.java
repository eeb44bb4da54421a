/*
 * Fills the fields of a VideoAdController after it is constructed, taking each value from one of
 * twelve Dagger Provider objects held by this injector. Eleven values go through the static
 * setters of AdBaseController_MembersInjector, so the base-class fields are written by that
 * class's code; only context belongs to VideoAdController itself. The providers are stored once in
 * the constructor. Each injectMembers call asks every provider for a value again, so whether two
 * controllers share an object depends on how each provider was scoped where it was built.
 */
package ai.brireno.medialabads2.video.internal;

import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.AdUnitAnalytics;
import ai.brireno.medialabads2.analytics.RevenueAnalytics;
import ai.brireno.medialabads2.banners.internal.AmazonApsWrapper;
import ai.brireno.medialabads2.base.AdBaseController_MembersInjector;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.network.ImpressionTracker;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import android.content.Context;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import java.util.Map;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * The Named qualifier listed here is the one on injectContext, which takes its Context from the
 * binding named video_context rather than from an unqualified Context.
 */
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava"
})
public final class VideoAdController_MembersInjector implements MembersInjector<VideoAdController> {
  public final Provider<String> adUnitNameProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AnaBidManager> anaBidManagerProvider;

  public final Provider<Util> utilProvider;

  // The map of String keys to String values goes to the base controller as returned; this class
  // takes no copy of it.
  public final Provider<Map<String, String>> customTargetingProvider;

  public final Provider<AdUnitAnalytics> adUnitAnalyticsProvider;

  public final Provider<Gson> gsonProvider;

  public final Provider<AmazonApsWrapper> amazonApsWrapperProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<ImpressionTracker> impressionTrackerProvider;

  public final Provider<RevenueAnalytics> revenueAnalyticsProvider;

  public final Provider<Context> contextProvider;

  // Only stores the providers and calls none of them, so no dependency is created until
  // injectMembers runs.
  public VideoAdController_MembersInjector(Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaBidManager> anaBidManagerProvider,
      Provider<Util> utilProvider, Provider<Map<String, String>> customTargetingProvider,
      Provider<AdUnitAnalytics> adUnitAnalyticsProvider, Provider<Gson> gsonProvider,
      Provider<AmazonApsWrapper> amazonApsWrapperProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<ImpressionTracker> impressionTrackerProvider,
      Provider<RevenueAnalytics> revenueAnalyticsProvider, Provider<Context> contextProvider) {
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
    this.contextProvider = contextProvider;
  }

  // Static factory that does nothing beyond calling the constructor; callers pass the twelve
  // providers in the constructor's order.
  public static MembersInjector<VideoAdController> create(Provider<String> adUnitNameProvider,
      Provider<AdUnit> adUnitProvider, Provider<AnaBidManager> anaBidManagerProvider,
      Provider<Util> utilProvider, Provider<Map<String, String>> customTargetingProvider,
      Provider<AdUnitAnalytics> adUnitAnalyticsProvider, Provider<Gson> gsonProvider,
      Provider<AmazonApsWrapper> amazonApsWrapperProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<ImpressionTracker> impressionTrackerProvider,
      Provider<RevenueAnalytics> revenueAnalyticsProvider, Provider<Context> contextProvider) {
    return new VideoAdController_MembersInjector(adUnitNameProvider, adUnitProvider, anaBidManagerProvider, utilProvider, customTargetingProvider, adUnitAnalyticsProvider, gsonProvider, amazonApsWrapperProvider, loggerProvider, impressionTrackerProvider, revenueAnalyticsProvider, contextProvider);
  }

  // Base-class fields are written first and the subclass field last. Each get() runs just before
  // its own assignment, so if a provider throws, the fields already written stay set and the later
  // ones are left untouched.
  @Override
  public void injectMembers(VideoAdController instance) {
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
    // The one field owned by VideoAdController, set through this class's own setter instead of the
    // base injector's.
    injectContext(instance, contextProvider.get());
  }

  // Static, so a component can set the field without building an injector; the Named annotation
  // records which qualified Context binding feeds it.
  @Named("video_context")
  @InjectedFieldSignature("ai.brireno.medialabads2.video.internal.VideoAdController.context")
  public static void injectContext(VideoAdController instance, Context context) {
    // Direct field write, so context must be reachable from this package; any earlier value is
    // replaced and null is not checked.
    instance.context = context;
  }
}

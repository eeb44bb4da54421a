/*
 * Sets the eleven injected fields of an InterstitialLoader after construction. create or the
 * constructor stores one provider per field. injectMembers then fetches a value from each, in
 * declaration order, and passes it to the matching static setter, which assigns the loader's field
 * directly. Those setters are public and static so that InterstitialLoaderAppLovin_MembersInjector
 * can call them for the same fields on its subclass instead of repeating the assignments. Two
 * setters carry a Named qualifier, which selects between bindings of the same type.
 */
package ai.brireno.medialabads2.interstitials.internal;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.TargetingDelegate;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial;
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
 * Named is the only qualifier used here, by the ad_unit_name and main_handler setters.
 */
@QualifierMetadata({"javax.inject.Named"})
@DaggerGenerated
public final class InterstitialLoader_MembersInjector implements MembersInjector<InterstitialLoader> {
  // Providers are held rather than values, so each injectMembers call asks them again. Whether
  // that yields a shared or a new object depends on the binding, not on this class.
  public final Provider<String> adUnitNameProvider;

  public final Provider<User> userProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<Map<String, String>> customTargetingProvider;

  public final Provider<Handler> handlerProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<Util> utilProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<Gson> gsonProvider;

  public final Provider<AnaInterstitial> anaInterstitialProvider;

  public final Provider<TargetingDelegate> targetingDelegateProvider;

  // Parameter order must match create and the field order. The AppLovin injector's constructor
  // starts with the same eleven providers in the same order.
  public InterstitialLoader_MembersInjector(Provider<String> adUnitNameProvider,
      Provider<User> userProvider, Provider<AdUnit> adUnitProvider,
      Provider<Map<String, String>> customTargetingProvider, Provider<Handler> handlerProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<Util> utilProvider,
      Provider<Analytics> analyticsProvider, Provider<Gson> gsonProvider,
      Provider<AnaInterstitial> anaInterstitialProvider,
      Provider<TargetingDelegate> targetingDelegateProvider) {
    this.adUnitNameProvider = adUnitNameProvider;
    this.userProvider = userProvider;
    this.adUnitProvider = adUnitProvider;
    this.customTargetingProvider = customTargetingProvider;
    this.handlerProvider = handlerProvider;
    this.loggerProvider = loggerProvider;
    this.utilProvider = utilProvider;
    this.analyticsProvider = analyticsProvider;
    this.gsonProvider = gsonProvider;
    this.anaInterstitialProvider = anaInterstitialProvider;
    this.targetingDelegateProvider = targetingDelegateProvider;
  }

  // Only forwards to the constructor, returning the result typed as the MembersInjector interface.
  public static MembersInjector<InterstitialLoader> create(Provider<String> adUnitNameProvider,
      Provider<User> userProvider, Provider<AdUnit> adUnitProvider,
      Provider<Map<String, String>> customTargetingProvider, Provider<Handler> handlerProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<Util> utilProvider,
      Provider<Analytics> analyticsProvider, Provider<Gson> gsonProvider,
      Provider<AnaInterstitial> anaInterstitialProvider,
      Provider<TargetingDelegate> targetingDelegateProvider) {
    return new InterstitialLoader_MembersInjector(adUnitNameProvider, userProvider, adUnitProvider, customTargetingProvider, handlerProvider, loggerProvider, utilProvider, analyticsProvider, gsonProvider, anaInterstitialProvider, targetingDelegateProvider);
  }

  // Each get() is called exactly once per injection and in this order, so any side effects of a
  // provider happen in this sequence.
  @Override
  public void injectMembers(InterstitialLoader instance) {
    injectAdUnitName(instance, adUnitNameProvider.get());
    injectUser(instance, userProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectCustomTargeting(instance, customTargetingProvider.get());
    injectHandler(instance, handlerProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectUtil(instance, utilProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectGson(instance, gsonProvider.get());
    injectAnaInterstitial(instance, anaInterstitialProvider.get());
    injectTargetingDelegate(instance, targetingDelegateProvider.get());
  }

  // The ad_unit_name qualifier picks the String binding meant for the unit's name; without it,
  // this String could not be told apart from other String bindings.
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.adUnitName")
  @Named("ad_unit_name")
  public static void injectAdUnitName(InterstitialLoader instance, String adUnitName) {
    instance.adUnitName = adUnitName;
  }

  // Each setter is a plain assignment with no null check, so a null from a provider is stored as
  // is.
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.user")
  public static void injectUser(InterstitialLoader instance, User user) {
    instance.user = user;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.adUnit")
  public static void injectAdUnit(InterstitialLoader instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.customTargeting")
  public static void injectCustomTargeting(InterstitialLoader instance,
      Map<String, String> customTargeting) {
    instance.customTargeting = customTargeting;
  }

  // Same main_handler qualifier as the interstitial controller's handler setter, so both objects
  // take the Handler bound under that name.
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.handler")
  @Named("main_handler")
  public static void injectHandler(InterstitialLoader instance, Handler handler) {
    instance.handler = handler;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.logger")
  public static void injectLogger(InterstitialLoader instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.util")
  public static void injectUtil(InterstitialLoader instance, Util util) {
    instance.util = util;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.analytics")
  public static void injectAnalytics(InterstitialLoader instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.gson")
  public static void injectGson(InterstitialLoader instance, Gson gson) {
    instance.gson = gson;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.anaInterstitial")
  public static void injectAnaInterstitial(InterstitialLoader instance,
      AnaInterstitial anaInterstitial) {
    instance.anaInterstitial = anaInterstitial;
  }

  // Last of the shared setters; the AppLovin injector calls it last among the parent fields,
  // before setting its own three.
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.InterstitialLoader.targetingDelegate")
  public static void injectTargetingDelegate(InterstitialLoader instance,
      TargetingDelegate targetingDelegate) {
    instance.targetingDelegate = targetingDelegate;
  }
}

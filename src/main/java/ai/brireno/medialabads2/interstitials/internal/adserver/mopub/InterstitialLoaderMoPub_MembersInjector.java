/*
 * Fills the fifteen injectable fields of an InterstitialLoaderMoPub from Dagger providers. Twelve
 * of these fields are declared on the base loader and are set through
 * InterstitialLoader_MembersInjector's static setters. The other three are MoPub-specific and are
 * set through this class's own setters. injectMembers always sets the base-class fields first and
 * the MoPub fields last. The constructor and create only store the providers, so no dependency is
 * resolved before injection.
 */
package ai.brireno.medialabads2.interstitials.internal.adserver.mopub;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.adserver.mopub.MoPubWrapper;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader_MembersInjector;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial;
import ai.brireno.medialabads2.util.KeywordHelper;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import android.app.Activity;
import android.os.Handler;

import com.google.gson.Gson;
import com.mopub.mobileads.MoPubInterstitial;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import java.util.HashMap;

import javax.inject.Provider;

public final class InterstitialLoaderMoPub_MembersInjector implements MembersInjector<InterstitialLoaderMoPub> {
  /**
   * One provider per field, in the same order as the constructor and create parameters and the
   * injectMembers calls.
   */
  public final Provider<Activity> activityProvider;

  /**
   * Both adUnitNameProvider and componentIdProvider are Provider<String>. Which value each field
   * gets therefore depends only on argument position in create or the constructor; swapping them
   * still compiles but swaps the values.
   */
  public final Provider<String> adUnitNameProvider;

  public final Provider<String> componentIdProvider;

  public final Provider<User> userProvider;

  public final Provider<AdUnit> adUnitProvider;

  /**
   * This provider yields a mutable HashMap, and the loader receives whatever map object the
   * provider returns.
   */
  public final Provider<HashMap<String, String>> customTargetingProvider;

  public final Provider<Handler> handlerProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<Util> utilProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<Gson> gsonProvider;

  public final Provider<AnaInterstitial> anaInterstitialProvider;

  public final Provider<MoPubWrapper> moPubWrapperProvider;

  /**
   * Provides the MoPubInterstitial held by the loader, resolved like the others only when
   * injectMembers runs.
   */
  public final Provider<MoPubInterstitial> moPubInterstitialProvider;

  public final Provider<KeywordHelper> keywordHelperProvider;

  /**
   * Only assigns the providers to fields. The order of parameters here is the only thing that
   * keeps same-typed providers apart.
   */
  public InterstitialLoaderMoPub_MembersInjector(Provider<Activity> activityProvider,
      Provider<String> adUnitNameProvider, Provider<String> componentIdProvider,
      Provider<User> userProvider, Provider<AdUnit> adUnitProvider,
      Provider<HashMap<String, String>> customTargetingProvider, Provider<Handler> handlerProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<Util> utilProvider,
      Provider<Analytics> analyticsProvider, Provider<Gson> gsonProvider,
      Provider<AnaInterstitial> anaInterstitialProvider, Provider<MoPubWrapper> moPubWrapperProvider,
      Provider<MoPubInterstitial> moPubInterstitialProvider,
      Provider<KeywordHelper> keywordHelperProvider) {
    this.activityProvider = activityProvider;
    this.adUnitNameProvider = adUnitNameProvider;
    this.componentIdProvider = componentIdProvider;
    this.userProvider = userProvider;
    this.adUnitProvider = adUnitProvider;
    this.customTargetingProvider = customTargetingProvider;
    this.handlerProvider = handlerProvider;
    this.loggerProvider = loggerProvider;
    this.utilProvider = utilProvider;
    this.analyticsProvider = analyticsProvider;
    this.gsonProvider = gsonProvider;
    this.anaInterstitialProvider = anaInterstitialProvider;
    this.moPubWrapperProvider = moPubWrapperProvider;
    this.moPubInterstitialProvider = moPubInterstitialProvider;
    this.keywordHelperProvider = keywordHelperProvider;
  }

  /**
   * Static factory that forwards its arguments unchanged to the constructor, in the same order.
   */
  public static MembersInjector<InterstitialLoaderMoPub> create(
      Provider<Activity> activityProvider, Provider<String> adUnitNameProvider,
      Provider<String> componentIdProvider, Provider<User> userProvider,
      Provider<AdUnit> adUnitProvider, Provider<HashMap<String, String>> customTargetingProvider,
      Provider<Handler> handlerProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Util> utilProvider, Provider<Analytics> analyticsProvider, Provider<Gson> gsonProvider,
      Provider<AnaInterstitial> anaInterstitialProvider, Provider<MoPubWrapper> moPubWrapperProvider,
      Provider<MoPubInterstitial> moPubInterstitialProvider,
      Provider<KeywordHelper> keywordHelperProvider) {
    return new InterstitialLoaderMoPub_MembersInjector(activityProvider, adUnitNameProvider, componentIdProvider, userProvider, adUnitProvider, customTargetingProvider, handlerProvider, loggerProvider, utilProvider, analyticsProvider, gsonProvider, anaInterstitialProvider, moPubWrapperProvider, moPubInterstitialProvider, keywordHelperProvider); 
  }

  /**
   * Calls get() on all fifteen providers, one at a time. If one throws, the fields already set
   * keep their values and the rest stay unset.
   */
  @Override
  public void injectMembers(InterstitialLoaderMoPub instance) {
    // Base-class fields go through the base injector's setters, so that injector remains the
    // single place that writes them.
    InterstitialLoader_MembersInjector.injectActivity(instance, activityProvider.get());
    InterstitialLoader_MembersInjector.injectAdUnitName(instance, adUnitNameProvider.get());
    InterstitialLoader_MembersInjector.injectComponentId(instance, componentIdProvider.get());
    InterstitialLoader_MembersInjector.injectUser(instance, userProvider.get());
    InterstitialLoader_MembersInjector.injectAdUnit(instance, adUnitProvider.get());
    InterstitialLoader_MembersInjector.injectCustomTargeting(instance, customTargetingProvider.get());
    InterstitialLoader_MembersInjector.injectHandler(instance, handlerProvider.get());
    InterstitialLoader_MembersInjector.injectLogger(instance, loggerProvider.get());
    InterstitialLoader_MembersInjector.injectUtil(instance, utilProvider.get());
    InterstitialLoader_MembersInjector.injectAnalytics(instance, analyticsProvider.get());
    InterstitialLoader_MembersInjector.injectGson(instance, gsonProvider.get());
    InterstitialLoader_MembersInjector.injectAnaInterstitial(instance, anaInterstitialProvider.get());
    // MoPub-specific fields are set after all inherited ones, using this class's own setters
    // below.
    injectMoPubWrapper(instance, moPubWrapperProvider.get());
    injectMoPubInterstitial(instance, moPubInterstitialProvider.get());
    injectKeywordHelper(instance, keywordHelperProvider.get());
  }

  /**
   * Like the other setters, this one writes the field directly with no null check, and a repeat
   * call replaces the previous value.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.mopub.InterstitialLoaderMoPub.moPubWrapper")
  public static void injectMoPubWrapper(InterstitialLoaderMoPub instance,
      MoPubWrapper moPubWrapper) {
    instance.moPubWrapper = moPubWrapper;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.mopub.InterstitialLoaderMoPub.moPubInterstitial")
  public static void injectMoPubInterstitial(InterstitialLoaderMoPub instance,
      MoPubInterstitial moPubInterstitial) {
    instance.moPubInterstitial = moPubInterstitial;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.mopub.InterstitialLoaderMoPub.keywordHelper")
  public static void injectKeywordHelper(InterstitialLoaderMoPub instance,
      KeywordHelper keywordHelper) {
    instance.keywordHelper = keywordHelper;
  }
}

/*
 * Fills the fields of an InterstitialLoaderMoPub object from fifteen Dagger providers. The
 * constructor and create only store the providers. injectMembers then calls get on each one in a
 * fixed order. It hands the first twelve values to the static setters of
 * InterstitialLoader_MembersInjector, and only then writes the three MoPub-specific fields through
 * this class's own setters. Each value is obtained once per injectMembers call, and this class's
 * setters assign the fields directly.
 */
package ai.brireno.medialabads2.interstitials.internal.mediation.mopub;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.mediation.mopub.KeywordHelper;
import ai.brireno.medialabads2.banners.internal.mediation.mopub.MoPubWrapper;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader_MembersInjector;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial;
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
  private final Provider<Activity> activityProvider;

  private final Provider<String> adUnitNameProvider;

  private final Provider<String> componentIdProvider;

  private final Provider<User> userProvider;

  private final Provider<AdUnit> adUnitProvider;

  private final Provider<HashMap<String, String>> customTargetingProvider;

  private final Provider<Handler> handlerProvider;

  private final Provider<BrireNoAdUnitLog> loggerProvider;

  private final Provider<Util> utilProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AnaInterstitial> anaInterstitialProvider;

  private final Provider<MoPubWrapper> moPubWrapperProvider;

  private final Provider<MoPubInterstitial> moPubInterstitialProvider;

  private final Provider<KeywordHelper> keywordHelperProvider;

  /**
   * adUnitNameProvider and componentIdProvider share the type Provider<String>, so only argument
   * position tells them apart. Swapping them still compiles but puts the component id into the ad
   * unit name field, and the reverse.
   */
  public InterstitialLoaderMoPub_MembersInjector(Provider<Activity> activityProvider,
      Provider<String> adUnitNameProvider, Provider<String> componentIdProvider,
      Provider<User> userProvider, Provider<AdUnit> adUnitProvider,
      Provider<HashMap<String, String>> customTargetingProvider, Provider<Handler> handlerProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<Util> utilProvider,
      Provider<Analytics> analyticsProvider, Provider<Gson> gsonProvider,
      Provider<AnaInterstitial> anaInterstitialProvider,
      Provider<MoPubWrapper> moPubWrapperProvider,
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
   * Static factory with the same parameter order as the constructor, so the same rule about the
   * two String providers applies to its callers.
   */
  public static MembersInjector<InterstitialLoaderMoPub> create(
      Provider<Activity> activityProvider, Provider<String> adUnitNameProvider,
      Provider<String> componentIdProvider, Provider<User> userProvider,
      Provider<AdUnit> adUnitProvider,
      Provider<HashMap<String, String>> customTargetingProvider, Provider<Handler> handlerProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<Util> utilProvider,
      Provider<Analytics> analyticsProvider, Provider<Gson> gsonProvider,
      Provider<AnaInterstitial> anaInterstitialProvider,
      Provider<MoPubWrapper> moPubWrapperProvider,
      Provider<MoPubInterstitial> moPubInterstitialProvider,
      Provider<KeywordHelper> keywordHelperProvider) {
    return new InterstitialLoaderMoPub_MembersInjector(activityProvider, adUnitNameProvider, componentIdProvider, userProvider, adUnitProvider, customTargetingProvider, handlerProvider, loggerProvider, utilProvider, analyticsProvider, gsonProvider, anaInterstitialProvider, moPubWrapperProvider, moPubInterstitialProvider, keywordHelperProvider);
  }

  /**
   * Resolves each provider once, top to bottom. If any get throws, fields assigned earlier keep
   * their new values and the rest are left untouched. Calling it again overwrites every field.
   */
  @Override
  public void injectMembers(InterstitialLoaderMoPub instance) {
    // These twelve calls reuse InterstitialLoader_MembersInjector's setters instead of writing the
    // fields here, so how those fields are assigned is decided in that class.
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
    // The MoPub-specific fields are set last, after all twelve values handled by
    // InterstitialLoader_MembersInjector are in place.
    injectMoPubWrapper(instance, moPubWrapperProvider.get());
    injectMoPubInterstitial(instance, moPubInterstitialProvider.get());
    injectKeywordHelper(instance, keywordHelperProvider.get());
  }

  /**
   * Writes the field directly with no null check, so a null returned by the provider is stored
   * unchanged.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.mediation.mopub.InterstitialLoaderMoPub.moPubWrapper")
  public static void injectMoPubWrapper(InterstitialLoaderMoPub instance,
      MoPubWrapper moPubWrapper) {
    instance.moPubWrapper = moPubWrapper;
  }

  /**
   * The MoPubInterstitial comes from its provider instead of being built here, so its setup
   * depends entirely on that binding.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.mediation.mopub.InterstitialLoaderMoPub.moPubInterstitial")
  public static void injectMoPubInterstitial(InterstitialLoaderMoPub instance,
      MoPubInterstitial moPubInterstitial) {
    instance.moPubInterstitial = moPubInterstitial;
  }

  /**
   * KeywordHelper and MoPubWrapper are imported from the banners mediation package, so this loader
   * uses the same types as that code.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.mediation.mopub.InterstitialLoaderMoPub.keywordHelper")
  public static void injectKeywordHelper(InterstitialLoaderMoPub instance,
      KeywordHelper keywordHelper) {
    instance.keywordHelper = keywordHelper;
  }
}

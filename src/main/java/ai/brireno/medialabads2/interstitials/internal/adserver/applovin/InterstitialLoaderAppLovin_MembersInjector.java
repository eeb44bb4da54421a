/*
 * Fills all fourteen injected fields of an InterstitialLoaderAppLovin after it has been
 * constructed. The first eleven providers match the parent loader's fields and are written through
 * the public static setters of InterstitialLoader_MembersInjector, which keeps the parent's
 * assignments and qualifiers in one place. The last three fill fields that only the AppLovin
 * loader declares. injectMembers fetches one value per provider per call, parent fields first.
 */
package ai.brireno.medialabads2.interstitials.internal.adserver.applovin;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.TargetingDelegate;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader_MembersInjector;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial;
import ai.brireno.medialabads2.util.ApsUtils;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import android.os.Handler;

import com.applovin.sdk.AppLovinSdk;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import java.util.Map;

import javax.inject.Provider;

/**
 * Empty because none of the three setters declared here carries a qualifier; the Named qualifiers
 * belong to the parent injector's setters that this class calls.
 */
@QualifierMetadata
@DaggerGenerated
public final class InterstitialLoaderAppLovin_MembersInjector implements MembersInjector<InterstitialLoaderAppLovin> {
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

  /**
   * The three providers from here down serve the subclass's own fields and come after the eleven
   * parent ones in every parameter list.
   */
  public final Provider<AppLovinSdk> appLovinSdkProvider;

  /**
   * InterstitialAdProvider_Factory is a Dagger Factory, which is a Provider of this type, so it
   * can serve here.
   */
  public final Provider<InterstitialAdProvider> interstitialAdProviderProvider;

  public final Provider<ApsUtils> apsUtilsProvider;

  /**
   * Stores the providers only. Nothing is fetched until injectMembers runs, so constructing the
   * injector builds no dependency.
   */
  public InterstitialLoaderAppLovin_MembersInjector(Provider<String> adUnitNameProvider,
      Provider<User> userProvider, Provider<AdUnit> adUnitProvider,
      Provider<Map<String, String>> customTargetingProvider, Provider<Handler> handlerProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<Util> utilProvider,
      Provider<Analytics> analyticsProvider, Provider<Gson> gsonProvider,
      Provider<AnaInterstitial> anaInterstitialProvider,
      Provider<TargetingDelegate> targetingDelegateProvider,
      Provider<AppLovinSdk> appLovinSdkProvider,
      Provider<InterstitialAdProvider> interstitialAdProviderProvider,
      Provider<ApsUtils> apsUtilsProvider) {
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
    this.appLovinSdkProvider = appLovinSdkProvider;
    this.interstitialAdProviderProvider = interstitialAdProviderProvider;
    this.apsUtilsProvider = apsUtilsProvider;
  }

  /**
   * Forwards the fourteen providers to the constructor unchanged. A dependency added to the loader
   * must be added here, to the constructor and to injectMembers, at the same position.
   */
  public static MembersInjector<InterstitialLoaderAppLovin> create(
      Provider<String> adUnitNameProvider, Provider<User> userProvider,
      Provider<AdUnit> adUnitProvider, Provider<Map<String, String>> customTargetingProvider,
      Provider<Handler> handlerProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Util> utilProvider, Provider<Analytics> analyticsProvider,
      Provider<Gson> gsonProvider, Provider<AnaInterstitial> anaInterstitialProvider,
      Provider<TargetingDelegate> targetingDelegateProvider,
      Provider<AppLovinSdk> appLovinSdkProvider,
      Provider<InterstitialAdProvider> interstitialAdProviderProvider,
      Provider<ApsUtils> apsUtilsProvider) {
    return new InterstitialLoaderAppLovin_MembersInjector(adUnitNameProvider, userProvider, adUnitProvider, customTargetingProvider, handlerProvider, loggerProvider, utilProvider, analyticsProvider, gsonProvider, anaInterstitialProvider, targetingDelegateProvider, appLovinSdkProvider, interstitialAdProviderProvider, apsUtilsProvider);
  }

  /**
   * If injectMembers is called twice on the same loader, every field is overwritten with freshly
   * fetched values.
   */
  @Override
  public void injectMembers(InterstitialLoaderAppLovin instance) {
    // The handler passed further down goes through the parent's main_handler setter, but which
    // Handler arrives depends on how handlerProvider was wired.
    InterstitialLoader_MembersInjector.injectAdUnitName(instance, adUnitNameProvider.get());
    InterstitialLoader_MembersInjector.injectUser(instance, userProvider.get());
    InterstitialLoader_MembersInjector.injectAdUnit(instance, adUnitProvider.get());
    InterstitialLoader_MembersInjector.injectCustomTargeting(instance, customTargetingProvider.get());
    InterstitialLoader_MembersInjector.injectHandler(instance, handlerProvider.get());
    InterstitialLoader_MembersInjector.injectLogger(instance, loggerProvider.get());
    InterstitialLoader_MembersInjector.injectUtil(instance, utilProvider.get());
    InterstitialLoader_MembersInjector.injectAnalytics(instance, analyticsProvider.get());
    InterstitialLoader_MembersInjector.injectGson(instance, gsonProvider.get());
    InterstitialLoader_MembersInjector.injectAnaInterstitial(instance, anaInterstitialProvider.get());
    InterstitialLoader_MembersInjector.injectTargetingDelegate(instance, targetingDelegateProvider.get());
    // Subclass fields are set last. The setters below write them directly, so the fields must not
    // be private.
    injectAppLovinSdk(instance, appLovinSdkProvider.get());
    injectInterstitialAdProvider(instance, interstitialAdProviderProvider.get());
    injectApsUtils(instance, apsUtilsProvider.get());
  }

  /**
   * The annotation records the fully qualified field each setter writes, so the field and its
   * setter can be matched by name.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.applovin.InterstitialLoaderAppLovin.appLovinSdk")
  public static void injectAppLovinSdk(InterstitialLoaderAppLovin instance,
      AppLovinSdk appLovinSdk) {
    instance.appLovinSdk = appLovinSdk;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.applovin.InterstitialLoaderAppLovin.interstitialAdProvider")
  public static void injectInterstitialAdProvider(InterstitialLoaderAppLovin instance,
      InterstitialAdProvider interstitialAdProvider) {
    instance.interstitialAdProvider = interstitialAdProvider;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.adserver.applovin.InterstitialLoaderAppLovin.apsUtils")
  public static void injectApsUtils(InterstitialLoaderAppLovin instance, ApsUtils apsUtils) {
    instance.apsUtils = apsUtils;
  }
}

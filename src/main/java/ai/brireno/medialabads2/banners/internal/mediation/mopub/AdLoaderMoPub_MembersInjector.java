/*
 * Fills eighteen dependencies of an AdLoaderMoPub by taking a value from each stored Provider and
 * writing it onto the instance. create and the constructor only store the providers. injectMembers
 * resolves them in a fixed order: fifteen values go to AdLoader_MembersInjector's static helpers,
 * then three go to this class's own setters. The MoPubView dependency is handed over as the
 * provider itself rather than a resolved value, so no view is obtained during injection.
 */
package ai.brireno.medialabads2.banners.internal.mediation.mopub;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.banners.internal.AdLoader_MembersInjector;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.mopub.mobileads.MoPubView;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import java.util.HashMap;

import javax.inject.Provider;

/**
 * Holds one Provider per dependency and resolves them only when injectMembers runs, so each
 * instance injected gets values fetched at that moment.
 */
public final class AdLoaderMoPub_MembersInjector implements MembersInjector<AdLoaderMoPub> {
  private final javax.inject.Provider<User> userProvider;

  private final javax.inject.Provider<Context> contextProvider;

  /**
   * This and componentIdProvider are both Provider<String>, so the compiler cannot tell them
   * apart; only their position in the constructor and create parameter lists separates them, and
   * swapping those two arguments would silently inject the component id as the ad unit name.
   */
  private final javax.inject.Provider<String> adUnitNameProvider;

  private final javax.inject.Provider<String> componentIdProvider;

  private final javax.inject.Provider<AnaBidManager> bidManagerProvider;

  private final javax.inject.Provider<AdUnit> adUnitProvider;

  private final javax.inject.Provider<AdSize> adSizeProvider;

  private final javax.inject.Provider<HashMap<String, String>> customTargetingProvider;

  private final javax.inject.Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider;

  private final javax.inject.Provider<Handler> handlerProvider;

  private final javax.inject.Provider<BrireNoAdUnitLog> loggerProvider;

  private final javax.inject.Provider<Util> utilProvider;

  private final javax.inject.Provider<Analytics> analyticsProvider;

  private final javax.inject.Provider<Gson> gsonProvider;

  private final javax.inject.Provider<BrireNoAdViewDeveloperData> developerDataProvider;

  private final javax.inject.Provider<MoPubWrapper> moPubWrapperProvider;

  /**
   * Unlike every other provider here, this one is passed on without calling get(); AdLoaderMoPub
   * receives the Provider itself and decides when, and how often, to obtain a MoPubView.
   */
  private final javax.inject.Provider<MoPubView> moPubViewProvider;

  private final javax.inject.Provider<KeywordHelper> keywordHelperProvider;

  /**
   * Only stores the providers, so building the injector makes no provider calls.
   */
  public AdLoaderMoPub_MembersInjector(
      javax.inject.Provider<User> userProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<String> adUnitNameProvider,
      javax.inject.Provider<String> componentIdProvider,
      javax.inject.Provider<AnaBidManager> bidManagerProvider,
      javax.inject.Provider<AdUnit> adUnitProvider,
      javax.inject.Provider<AdSize> adSizeProvider,
      javax.inject.Provider<HashMap<String, String>> customTargetingProvider,
      javax.inject.Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      javax.inject.Provider<Handler> handlerProvider,
      javax.inject.Provider<BrireNoAdUnitLog> loggerProvider,
      javax.inject.Provider<Util> utilProvider,
      javax.inject.Provider<Analytics> analyticsProvider,
      javax.inject.Provider<Gson> gsonProvider,
      javax.inject.Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      javax.inject.Provider<MoPubWrapper> moPubWrapperProvider,
      javax.inject.Provider<MoPubView> moPubViewProvider,
      javax.inject.Provider<KeywordHelper> keywordHelperProvider) {
    this.userProvider = userProvider;
    this.contextProvider = contextProvider;
    this.adUnitNameProvider = adUnitNameProvider;
    this.componentIdProvider = componentIdProvider;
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
    this.moPubWrapperProvider = moPubWrapperProvider;
    this.moPubViewProvider = moPubViewProvider;
    this.keywordHelperProvider = keywordHelperProvider;
  }

  /**
   * Forwards the eighteen providers to the constructor unchanged and in the same order; callers
   * must keep that order because several parameters share a type.
   */
  public static MembersInjector<AdLoaderMoPub> create(
      javax.inject.Provider<User> userProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<String> adUnitNameProvider,
      javax.inject.Provider<String> componentIdProvider,
      javax.inject.Provider<AnaBidManager> bidManagerProvider,
      javax.inject.Provider<AdUnit> adUnitProvider,
      javax.inject.Provider<AdSize> adSizeProvider,
      javax.inject.Provider<HashMap<String, String>> customTargetingProvider,
      javax.inject.Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      javax.inject.Provider<Handler> handlerProvider,
      javax.inject.Provider<BrireNoAdUnitLog> loggerProvider,
      javax.inject.Provider<Util> utilProvider,
      javax.inject.Provider<Analytics> analyticsProvider,
      javax.inject.Provider<Gson> gsonProvider,
      javax.inject.Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      javax.inject.Provider<MoPubWrapper> moPubWrapperProvider,
      javax.inject.Provider<MoPubView> moPubViewProvider,
      javax.inject.Provider<KeywordHelper> keywordHelperProvider) {
    return new AdLoaderMoPub_MembersInjector(userProvider, contextProvider, adUnitNameProvider, componentIdProvider, bidManagerProvider, adUnitProvider, adSizeProvider, customTargetingProvider, anaAdControllerFactoryProvider, handlerProvider, loggerProvider, utilProvider, analyticsProvider, gsonProvider, developerDataProvider, moPubWrapperProvider, moPubViewProvider, keywordHelperProvider);
  }

  /**
   * Calls get() on seventeen providers, one at a time in the order listed, and writes each result
   * onto instance; if a provider throws, the fields after it stay unset and the exception
   * propagates to the caller.
   */
  @Override
  public void injectMembers(AdLoaderMoPub instance) {
    // The first fifteen values are handed to AdLoader_MembersInjector's static helpers rather than
    // written here.
    AdLoader_MembersInjector.injectUser(instance, userProvider.get());
    AdLoader_MembersInjector.injectContext(instance, contextProvider.get());
    AdLoader_MembersInjector.injectAdUnitName(instance, adUnitNameProvider.get());
    AdLoader_MembersInjector.injectComponentId(instance, componentIdProvider.get());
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
    injectMoPubWrapper(instance, moPubWrapperProvider.get());
    // The provider is passed as is, so each later get() inside AdLoaderMoPub is a separate request
    // to it.
    injectMoPubViewProvider(instance, moPubViewProvider);
    injectKeywordHelper(instance, keywordHelperProvider.get());
  }

  /**
   * Each static setter writes one field directly and can be called on its own, bypassing the
   * providers; the annotation names the target field as a plain string, so it is not updated if
   * the field is renamed.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.mopub.AdLoaderMoPub.moPubWrapper")
  public static void injectMoPubWrapper(AdLoaderMoPub instance, MoPubWrapper moPubWrapper) {
    instance.moPubWrapper = moPubWrapper;
  }

  /**
   * The direct assignment requires the moPubViewProvider field on AdLoaderMoPub to be accessible
   * from this package.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.mopub.AdLoaderMoPub.moPubViewProvider")
  public static void injectMoPubViewProvider(AdLoaderMoPub instance, Provider<MoPubView> moPubViewProvider) {
    instance.moPubViewProvider = moPubViewProvider;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.mopub.AdLoaderMoPub.keywordHelper")
  public static void injectKeywordHelper(AdLoaderMoPub instance, KeywordHelper keywordHelper) {
    instance.keywordHelper = keywordHelper;
  }
}

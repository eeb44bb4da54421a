/*
 * Fills the fields of an AdLoaderMoPub from nineteen Providers that are handed in at construction.
 * injectMembers calls get() on eighteen of them and passes each value to a static setter. The
 * first sixteen setters are AdLoader_MembersInjector's, and the last three are this class's own
 * inject methods. The MoPubView Provider is the exception: it is stored whole, so the loader
 * decides when a view is obtained. The providers are fixed once constructed, so one injector can
 * fill many loaders, calling get() again for each one.
 */
package ai.brireno.medialabads2.banners.internal.adserver.mopub;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.banners.internal.AdLoader_MembersInjector;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.di.AdaptiveConfig;
import ai.brireno.medialabads2.util.KeywordHelper;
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

public final class AdLoaderMoPub_MembersInjector implements MembersInjector<AdLoaderMoPub> {
  public final Provider<User> userProvider;

  public final Provider<Context> contextProvider;

  /**
   * This and componentIdProvider have the same type, Provider<String>, so only argument position
   * in the constructor and in create keeps the ad unit name and the component id apart; swapping
   * them still compiles.
   */
  public final Provider<String> adUnitNameProvider;

  public final Provider<String> componentIdProvider;

  public final Provider<AnaBidManager> bidManagerProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AdSize> adSizeProvider;

  public final Provider<HashMap<String, String>> customTargetingProvider;

  public final Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider;

  public final Provider<Handler> handlerProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<Util> utilProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<Gson> gsonProvider;

  public final Provider<BrireNoAdViewDeveloperData> developerDataProvider;

  public final Provider<AdaptiveConfig> adaptiveConfigProvider;

  public final Provider<MoPubWrapper> moPubWrapperProvider;

  /**
   * Unlike the other providers, this one is never resolved here: injectMembers assigns the
   * Provider itself to the loader's moPubViewProvider field.
   */
  public final Provider<MoPubView> moPubViewProvider;

  public final Provider<KeywordHelper> keywordHelperProvider;

  /**
   * Only stores the references; no provider's get() runs until injectMembers, so building the
   * injector creates none of the dependencies.
   */
  public AdLoaderMoPub_MembersInjector(Provider<User> userProvider,
      Provider<Context> contextProvider, Provider<String> adUnitNameProvider,
      Provider<String> componentIdProvider, Provider<AnaBidManager> bidManagerProvider,
      Provider<AdUnit> adUnitProvider, Provider<AdSize> adSizeProvider,
      Provider<HashMap<String, String>> customTargetingProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Handler> handlerProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Util> utilProvider, Provider<Analytics> analyticsProvider,
      Provider<Gson> gsonProvider, Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider, Provider<MoPubWrapper> moPubWrapperProvider,
      Provider<MoPubView> moPubViewProvider, Provider<KeywordHelper> keywordHelperProvider) {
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
    this.adaptiveConfigProvider = adaptiveConfigProvider;
    this.moPubWrapperProvider = moPubWrapperProvider;
    this.moPubViewProvider = moPubViewProvider;
    this.keywordHelperProvider = keywordHelperProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor, returning the injector typed
   * as MembersInjector<AdLoaderMoPub>.
   */
  public static MembersInjector<AdLoaderMoPub> create(Provider<User> userProvider,
      Provider<Context> contextProvider, Provider<String> adUnitNameProvider,
      Provider<String> componentIdProvider, Provider<AnaBidManager> bidManagerProvider,
      Provider<AdUnit> adUnitProvider, Provider<AdSize> adSizeProvider,
      Provider<HashMap<String, String>> customTargetingProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Handler> handlerProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Util> utilProvider, Provider<Analytics> analyticsProvider,
      Provider<Gson> gsonProvider, Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider, Provider<MoPubWrapper> moPubWrapperProvider,
      Provider<MoPubView> moPubViewProvider, Provider<KeywordHelper> keywordHelperProvider) {
    return new AdLoaderMoPub_MembersInjector(userProvider, contextProvider, adUnitNameProvider, componentIdProvider, bidManagerProvider, adUnitProvider, adSizeProvider, customTargetingProvider, anaAdControllerFactoryProvider, handlerProvider, loggerProvider, utilProvider, analyticsProvider, gsonProvider, developerDataProvider, adaptiveConfigProvider, moPubWrapperProvider, moPubViewProvider, keywordHelperProvider);
  }

  @Override
  public void injectMembers(AdLoaderMoPub instance) {
    // The first sixteen assignments use AdLoader_MembersInjector's static setters, so those field
    // writes live in that class rather than here.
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
    AdLoader_MembersInjector.injectAdaptiveConfig(instance, adaptiveConfigProvider.get());
    // The remaining three writes target fields of AdLoaderMoPub itself through the static setters
    // below.
    injectMoPubWrapper(instance, moPubWrapperProvider.get());
    // Passes the Provider, not a MoPubView: the loader calls get() when it needs a view, and each
    // such call goes back to whatever provider was bound.
    injectMoPubViewProvider(instance, moPubViewProvider);
    injectKeywordHelper(instance, keywordHelperProvider.get());
  }

  /**
   * Static, so a caller can set this one field without a full injector; the annotation names the
   * exact field written, and the direct assignment needs moPubWrapper to be visible from this
   * package.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.mopub.AdLoaderMoPub.moPubWrapper")
  public static void injectMoPubWrapper(AdLoaderMoPub instance, MoPubWrapper moPubWrapper) {
    instance.moPubWrapper = moPubWrapper;
  }

  /**
   * Stores the Provider unresolved, matching the call in injectMembers.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.mopub.AdLoaderMoPub.moPubViewProvider")
  public static void injectMoPubViewProvider(AdLoaderMoPub instance,
      Provider<MoPubView> moPubViewProvider) {
    instance.moPubViewProvider = moPubViewProvider;
  }

  /**
   * Plain field assignment; no check is made on the value passed in.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.adserver.mopub.AdLoaderMoPub.keywordHelper")
  public static void injectKeywordHelper(AdLoaderMoPub instance, KeywordHelper keywordHelper) {
    instance.keywordHelper = keywordHelper;
  }
}

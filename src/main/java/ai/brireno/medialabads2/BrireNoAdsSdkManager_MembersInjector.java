/*
 * Copies dependencies from javax.inject providers into the fields of an already constructed
 * BrireNoAdsSdkManager. The constructor, or the create factory, only stores one Provider per
 * dependency, and nothing is resolved until injectMembers runs. injectMembers calls get() on each
 * provider in turn and hands the result to the matching static inject method, which writes one
 * field. The static methods can also be called on their own to set a single field. The injector
 * holds no state beyond the providers, so one instance can inject any number of managers.
 */
package ai.brireno.medialabads2;

import ai.brireno.medialabads2.ana.AnaBidManagerMap;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.AdViewPreloadersManager;
import ai.brireno.medialabads2.cmp.Cmp;
import ai.brireno.medialabads2.cmp.TcfData;
import ai.brireno.medialabads2.data.AppsVerifyResponse;
import ai.brireno.medialabads2.data.ContentUrls;
import ai.brireno.medialabads2.data.DeviceInfo;
import ai.brireno.medialabads2.data.RemoteConfigService;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.di.AdActivityProvider;
import ai.brireno.medialabads2.di.RootActivityProvider;
import ai.brireno.medialabads2.network.AdBlockDetector;
import ai.brireno.medialabads2.network.ApiManager;
import ai.brireno.medialabads2.network.SelmeMexIdFetcher;
import ai.brireno.medialabads2.network.RetryCallback;
import ai.brireno.medialabads2.network.WebUserAgentProvider;
import ai.brireno.medialabads2.safetynet.DeviceValidator;
import ai.brireno.medialabads2.storage.PropertyRepository;
import ai.brireno.medialabads2.thirdparty.MetaInitializeHelper;
import ai.brireno.medialabads2.ui.sdk.options.DebugOptionsController;
import ai.brireno.medialabads2.util.GlobalEventContainer;
import ai.brireno.medialabads2.util.SystemClockWrapper;
import ai.brireno.medialabads2.util.Util;
import ai.brireno.medialabanalytics.BrireNoAnalytics;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

/**
 * Fills every injected field of BrireNoAdsSdkManager; each field must stay non-private for the
 * direct assignments below.
 */
@QualifierMetadata
@DaggerGenerated
public final class BrireNoAdsSdkManager_MembersInjector implements MembersInjector<BrireNoAdsSdkManager> {
  /**
   * Source of the RootActivityProvider object; the manager's field with the same name receives
   * what get() returns, not this Provider.
   */
  public final Provider<RootActivityProvider> rootActivityProvider;

  public final Provider<AdActivityProvider> adActivityProvider;

  /**
   * Resolves to a BrireNoAnalytics instance, a type separate from the Analytics supplied by
   * analyticsProvider; the manager receives one of each.
   */
  public final Provider<BrireNoAnalytics> brireNoAnalyticsProvider;

  public final Provider<Cmp> cmpProvider;

  public final Provider<TcfData> tcfDataProvider;

  public final Provider<ApiManager> apiManagerProvider;

  /**
   * Carries its generic argument, so only a binding for RetryCallback<AppsVerifyResponse> fits; a
   * callback for another response type does not.
   */
  public final Provider<RetryCallback<AppsVerifyResponse>> appsVerifyCallbackProvider;

  public final Provider<AdUnitConfigManager> adUnitConfigManagerProvider;

  public final Provider<AdViewPreloadersManager> adViewPreloadersManagerProvider;

  public final Provider<AnaBidManagerMap> bidManagerMapProvider;

  public final Provider<User> userProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<Util> utilProvider;

  public final Provider<DebugOptionsController> debugOptionsControllerProvider;

  public final Provider<GlobalEventContainer> globalEventContainerProvider;

  /**
   * Resolved on every injectMembers call like the others, so the manager receives a
   * CookieSynchronizer object and never this Provider.
   */
  public final Provider<CookieSynchronizer> cookieSynchronizerProvider;

  public final Provider<Analytics> analyticsProvider;

  /**
   * Supplies an Android SharedPreferences handle; which preferences it opens is decided by the
   * binding, not by this injector.
   */
  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public final Provider<PropertyRepository> propertyRepositoryProvider;

  public final Provider<DeviceValidator> deviceValidatorProvider;

  public final Provider<MetaInitializeHelper> metaInitializeHelperProvider;

  public final Provider<SelmeMexIdFetcher> selmeMexIdFetcherProvider;

  public final Provider<ContentUrls> contentUrlsProvider;

  public final Provider<RemoteConfigService> remoteConfigServiceProvider;

  /**
   * Lacks the usual Provider suffix because the dependency type already ends in Provider; get()
   * returns a WebUserAgentProvider.
   */
  public final Provider<WebUserAgentProvider> webUserAgentProvider;

  public final Provider<SystemClockWrapper> systemClockWrapperProvider;

  public final Provider<AdBlockDetector> adBlockDetectorProvider;

  /**
   * Only stores the 27 providers and calls none of them, so no dependency is created until
   * injection time. Null providers are not rejected here and would surface as a
   * NullPointerException in injectMembers.
   */
  public BrireNoAdsSdkManager_MembersInjector(Provider<RootActivityProvider> rootActivityProvider,
      Provider<AdActivityProvider> adActivityProvider,
      Provider<BrireNoAnalytics> brireNoAnalyticsProvider, Provider<Cmp> cmpProvider,
      Provider<TcfData> tcfDataProvider, Provider<ApiManager> apiManagerProvider,
      Provider<RetryCallback<AppsVerifyResponse>> appsVerifyCallbackProvider,
      Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<AdViewPreloadersManager> adViewPreloadersManagerProvider,
      Provider<AnaBidManagerMap> bidManagerMapProvider, Provider<User> userProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<Util> utilProvider,
      Provider<DebugOptionsController> debugOptionsControllerProvider,
      Provider<GlobalEventContainer> globalEventContainerProvider,
      Provider<CookieSynchronizer> cookieSynchronizerProvider, Provider<Analytics> analyticsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PropertyRepository> propertyRepositoryProvider,
      Provider<DeviceValidator> deviceValidatorProvider,
      Provider<MetaInitializeHelper> metaInitializeHelperProvider,
      Provider<SelmeMexIdFetcher> selmeMexIdFetcherProvider, Provider<ContentUrls> contentUrlsProvider,
      Provider<RemoteConfigService> remoteConfigServiceProvider,
      Provider<WebUserAgentProvider> webUserAgentProvider,
      Provider<SystemClockWrapper> systemClockWrapperProvider,
      Provider<AdBlockDetector> adBlockDetectorProvider) {
    this.rootActivityProvider = rootActivityProvider;
    this.adActivityProvider = adActivityProvider;
    this.brireNoAnalyticsProvider = brireNoAnalyticsProvider;
    this.cmpProvider = cmpProvider;
    this.tcfDataProvider = tcfDataProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.appsVerifyCallbackProvider = appsVerifyCallbackProvider;
    this.adUnitConfigManagerProvider = adUnitConfigManagerProvider;
    this.adViewPreloadersManagerProvider = adViewPreloadersManagerProvider;
    this.bidManagerMapProvider = bidManagerMapProvider;
    this.userProvider = userProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.utilProvider = utilProvider;
    this.debugOptionsControllerProvider = debugOptionsControllerProvider;
    this.globalEventContainerProvider = globalEventContainerProvider;
    this.cookieSynchronizerProvider = cookieSynchronizerProvider;
    this.analyticsProvider = analyticsProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.propertyRepositoryProvider = propertyRepositoryProvider;
    this.deviceValidatorProvider = deviceValidatorProvider;
    this.metaInitializeHelperProvider = metaInitializeHelperProvider;
    this.selmeMexIdFetcherProvider = selmeMexIdFetcherProvider;
    this.contentUrlsProvider = contentUrlsProvider;
    this.remoteConfigServiceProvider = remoteConfigServiceProvider;
    this.webUserAgentProvider = webUserAgentProvider;
    this.systemClockWrapperProvider = systemClockWrapperProvider;
    this.adBlockDetectorProvider = adBlockDetectorProvider;
  }

  /**
   * Same parameter order as the constructor; every parameter has a distinct Provider type, so
   * passing two providers in swapped positions fails to compile instead of miswiring a field.
   */
  public static MembersInjector<BrireNoAdsSdkManager> create(
      Provider<RootActivityProvider> rootActivityProvider,
      Provider<AdActivityProvider> adActivityProvider,
      Provider<BrireNoAnalytics> brireNoAnalyticsProvider, Provider<Cmp> cmpProvider,
      Provider<TcfData> tcfDataProvider, Provider<ApiManager> apiManagerProvider,
      Provider<RetryCallback<AppsVerifyResponse>> appsVerifyCallbackProvider,
      Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<AdViewPreloadersManager> adViewPreloadersManagerProvider,
      Provider<AnaBidManagerMap> bidManagerMapProvider, Provider<User> userProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<Util> utilProvider,
      Provider<DebugOptionsController> debugOptionsControllerProvider,
      Provider<GlobalEventContainer> globalEventContainerProvider,
      Provider<CookieSynchronizer> cookieSynchronizerProvider, Provider<Analytics> analyticsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PropertyRepository> propertyRepositoryProvider,
      Provider<DeviceValidator> deviceValidatorProvider,
      Provider<MetaInitializeHelper> metaInitializeHelperProvider,
      Provider<SelmeMexIdFetcher> selmeMexIdFetcherProvider, Provider<ContentUrls> contentUrlsProvider,
      Provider<RemoteConfigService> remoteConfigServiceProvider,
      Provider<WebUserAgentProvider> webUserAgentProvider,
      Provider<SystemClockWrapper> systemClockWrapperProvider,
      Provider<AdBlockDetector> adBlockDetectorProvider) {
    return new BrireNoAdsSdkManager_MembersInjector(rootActivityProvider, adActivityProvider, brireNoAnalyticsProvider, cmpProvider, tcfDataProvider, apiManagerProvider, appsVerifyCallbackProvider, adUnitConfigManagerProvider, adViewPreloadersManagerProvider, bidManagerMapProvider, userProvider, deviceInfoProvider, utilProvider, debugOptionsControllerProvider, globalEventContainerProvider, cookieSynchronizerProvider, analyticsProvider, sharedPreferencesProvider, propertyRepositoryProvider, deviceValidatorProvider, metaInitializeHelperProvider, selmeMexIdFetcherProvider, contentUrlsProvider, remoteConfigServiceProvider, webUserAgentProvider, systemClockWrapperProvider, adBlockDetectorProvider);
  }

  /**
   * Resolves and assigns one dependency at a time, in field declaration order, each get() running
   * just before its field is written. If a get() throws, the fields written before it keep their
   * new values and later ones keep what the instance already held, leaving the manager partly
   * injected. Every call asks each provider again; whether two managers share an object depends on
   * how the binding is scoped.
   */
  @Override
  public void injectMembers(BrireNoAdsSdkManager instance) {
    injectRootActivityProvider(instance, rootActivityProvider.get());
    injectAdActivityProvider(instance, adActivityProvider.get());
    injectBrireNoAnalytics(instance, brireNoAnalyticsProvider.get());
    injectCmp(instance, cmpProvider.get());
    injectTcfData(instance, tcfDataProvider.get());
    injectApiManager(instance, apiManagerProvider.get());
    injectAppsVerifyCallback(instance, appsVerifyCallbackProvider.get());
    injectAdUnitConfigManager(instance, adUnitConfigManagerProvider.get());
    injectAdViewPreloadersManager(instance, adViewPreloadersManagerProvider.get());
    injectBidManagerMap(instance, bidManagerMapProvider.get());
    injectUser(instance, userProvider.get());
    injectDeviceInfo(instance, deviceInfoProvider.get());
    injectUtil(instance, utilProvider.get());
    injectDebugOptionsController(instance, debugOptionsControllerProvider.get());
    injectGlobalEventContainer(instance, globalEventContainerProvider.get());
    // The synchronizer is resolved to an object here, while the synchronizer itself keeps its
    // WebView as a Provider, resolved only when it asks for one.
    injectCookieSynchronizer(instance, cookieSynchronizerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectPropertyRepository(instance, propertyRepositoryProvider.get());
    injectDeviceValidator(instance, deviceValidatorProvider.get());
    injectMetaInitializeHelper(instance, metaInitializeHelperProvider.get());
    injectSelmeMexIdFetcher(instance, selmeMexIdFetcherProvider.get());
    injectContentUrls(instance, contentUrlsProvider.get());
    injectRemoteConfigService(instance, remoteConfigServiceProvider.get());
    injectWebUserAgentProvider(instance, webUserAgentProvider.get());
    injectSystemClockWrapper(instance, systemClockWrapperProvider.get());
    injectAdBlockDetector(instance, adBlockDetectorProvider.get());
  }

  /**
   * Receives the resolved RootActivityProvider, not a javax Provider; the annotation string names
   * the target field and must stay equal to its fully qualified path if the field moves or is
   * renamed.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.rootActivityProvider")
  public static void injectRootActivityProvider(BrireNoAdsSdkManager instance,
      RootActivityProvider rootActivityProvider) {
    instance.rootActivityProvider = rootActivityProvider;
  }

  /**
   * Plain overwrite with no null check: a null from the binding is stored as is, and a second call
   * replaces the first value.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.adActivityProvider")
  public static void injectAdActivityProvider(BrireNoAdsSdkManager instance,
      AdActivityProvider adActivityProvider) {
    instance.adActivityProvider = adActivityProvider;
  }

  /**
   * Writes the BrireNoAnalytics field only; the separate Analytics field is set by
   * injectAnalytics, and neither call affects the other.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.brireNoAnalytics")
  public static void injectBrireNoAnalytics(BrireNoAdsSdkManager instance,
      BrireNoAnalytics brireNoAnalytics) {
    instance.brireNoAnalytics = brireNoAnalytics;
  }

  /**
   * Public and static, so a single field can be set without building the 27-provider injector.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.cmp")
  public static void injectCmp(BrireNoAdsSdkManager instance, Cmp cmp) {
    instance.cmp = cmp;
  }

  /**
   * Runs right after injectCmp during injectMembers; if the tcfData provider throws, cmp is
   * already set while this and every later field are not.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.tcfData")
  public static void injectTcfData(BrireNoAdsSdkManager instance, TcfData tcfData) {
    instance.tcfData = tcfData;
  }

  /**
   * Stores the ApiManager reference as given; every holder of that same instance sees the same
   * object.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.apiManager")
  public static void injectApiManager(BrireNoAdsSdkManager instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  /**
   * Field, parameter and provider all carry RetryCallback<AppsVerifyResponse>; changing the
   * field's type argument needs the same change in all three or compilation fails.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.appsVerifyCallback")
  public static void injectAppsVerifyCallback(BrireNoAdsSdkManager instance,
      RetryCallback<AppsVerifyResponse> appsVerifyCallback) {
    instance.appsVerifyCallback = appsVerifyCallback;
  }

  /**
   * Does not check the instance either, so a null manager throws NullPointerException on the field
   * write.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.adUnitConfigManager")
  public static void injectAdUnitConfigManager(BrireNoAdsSdkManager instance,
      AdUnitConfigManager adUnitConfigManager) {
    instance.adUnitConfigManager = adUnitConfigManager;
  }

  /**
   * The AdViewPreloadersManager arrives fully built from its provider; this step only links it to
   * the manager.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.adViewPreloadersManager")
  public static void injectAdViewPreloadersManager(BrireNoAdsSdkManager instance,
      AdViewPreloadersManager adViewPreloadersManager) {
    instance.adViewPreloadersManager = adViewPreloadersManager;
  }

  /**
   * The field is named bidManagerMap while its type is AnaBidManagerMap; the annotation string
   * follows the field name, not the type.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.bidManagerMap")
  public static void injectBidManagerMap(BrireNoAdsSdkManager instance,
      AnaBidManagerMap bidManagerMap) {
    instance.bidManagerMap = bidManagerMap;
  }

  /**
   * The User object is stored by reference, so changes made through another holder of it are
   * visible to the manager.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.user")
  public static void injectUser(BrireNoAdsSdkManager instance, User user) {
    instance.user = user;
  }

  /**
   * Stores DeviceInfo as supplied; this method reads no device data, it only assigns the field.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.deviceInfo")
  public static void injectDeviceInfo(BrireNoAdsSdkManager instance, DeviceInfo deviceInfo) {
    instance.deviceInfo = deviceInfo;
  }

  /**
   * Called after injectDeviceInfo and before injectDebugOptionsController in injectMembers,
   * following field declaration order.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.util")
  public static void injectUtil(BrireNoAdsSdkManager instance, Util util) {
    instance.util = util;
  }

  /**
   * Same one-field pattern as the rest, writing a non-private field of the manager directly.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.debugOptionsController")
  public static void injectDebugOptionsController(BrireNoAdsSdkManager instance,
      DebugOptionsController debugOptionsController) {
    instance.debugOptionsController = debugOptionsController;
  }

  /**
   * Only the field write happens here; no registration or subscription on the GlobalEventContainer
   * is made.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.globalEventContainer")
  public static void injectGlobalEventContainer(BrireNoAdsSdkManager instance,
      GlobalEventContainer globalEventContainer) {
    instance.globalEventContainer = globalEventContainer;
  }

  /**
   * Stores the CookieSynchronizer itself, not a provider of it, so the manager keeps the one
   * object resolved at injection.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.cookieSynchronizer")
  public static void injectCookieSynchronizer(BrireNoAdsSdkManager instance,
      CookieSynchronizer cookieSynchronizer) {
    instance.cookieSynchronizer = cookieSynchronizer;
  }

  /**
   * Writes the Analytics field, distinct from brireNoAnalytics; the two setters cannot be swapped
   * because their parameter types differ.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.analytics")
  public static void injectAnalytics(BrireNoAdsSdkManager instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  /**
   * Receives an Android SharedPreferences handle; nothing is read from or written to it during
   * injection.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.sharedPreferences")
  public static void injectSharedPreferences(BrireNoAdsSdkManager instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  /**
   * Placed after injectSharedPreferences in injectMembers, matching declaration order.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.propertyRepository")
  public static void injectPropertyRepository(BrireNoAdsSdkManager instance,
      PropertyRepository propertyRepository) {
    instance.propertyRepository = propertyRepository;
  }

  /**
   * Assignment only; DeviceValidator runs no check as part of this method.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.deviceValidator")
  public static void injectDeviceValidator(BrireNoAdsSdkManager instance,
      DeviceValidator deviceValidator) {
    instance.deviceValidator = deviceValidator;
  }

  /**
   * Assignment only; no initialization is triggered by this write.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.metaInitializeHelper")
  public static void injectMetaInitializeHelper(BrireNoAdsSdkManager instance,
      MetaInitializeHelper metaInitializeHelper) {
    instance.metaInitializeHelper = metaInitializeHelper;
  }

  /**
   * Assignment only; the SelmeMexIdFetcher starts no fetch here.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.selmeMexIdFetcher")
  public static void injectSelmeMexIdFetcher(BrireNoAdsSdkManager instance,
      SelmeMexIdFetcher selmeMexIdFetcher) {
    instance.selmeMexIdFetcher = selmeMexIdFetcher;
  }

  /**
   * Stores ContentUrls as produced by its provider, without inspecting it.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.contentUrls")
  public static void injectContentUrls(BrireNoAdsSdkManager instance, ContentUrls contentUrls) {
    instance.contentUrls = contentUrls;
  }

  /**
   * Assignment only; no configuration is fetched by this method.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.remoteConfigService")
  public static void injectRemoteConfigService(BrireNoAdsSdkManager instance,
      RemoteConfigService remoteConfigService) {
    instance.remoteConfigService = remoteConfigService;
  }

  /**
   * Here the parameter is the resolved WebUserAgentProvider object, while the injector field of
   * the same name is the javax Provider that produced it.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.webUserAgentProvider")
  public static void injectWebUserAgentProvider(BrireNoAdsSdkManager instance,
      WebUserAgentProvider webUserAgentProvider) {
    instance.webUserAgentProvider = webUserAgentProvider;
  }

  /**
   * Injected like any other object, so a different clock binding can be supplied without changing
   * the manager.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.systemClockWrapper")
  public static void injectSystemClockWrapper(BrireNoAdsSdkManager instance,
      SystemClockWrapper systemClockWrapper) {
    instance.systemClockWrapper = systemClockWrapper;
  }

  /**
   * Last field set by injectMembers; reaching this write after every earlier get() succeeded means
   * the manager is fully injected.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.BrireNoAdsSdkManager.adBlockDetector")
  public static void injectAdBlockDetector(BrireNoAdsSdkManager instance,
      AdBlockDetector adBlockDetector) {
    instance.adBlockDetector = adBlockDetector;
  }
}

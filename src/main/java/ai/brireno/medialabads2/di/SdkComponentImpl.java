/*
 * Holds the SDK's object graph. The constructor stores the module and runs initProviders, which
 * wires every provider field in dependency order and then copies several of them into the typed
 * fields the banner, interstitial and video builders read. After that, each inject method fills
 * one kind of SDK object. It takes long-lived instances from the cached providers and calls
 * SdkModule's factory statics directly for per-object values such as controllers, handlers,
 * loggers, contexts and app ids. Every builder and inject method reads fields set by
 * initProviders, so none of them may run before construction finishes.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.AdActivityRegistry;
import ai.brireno.medialabads2.AdUnitConfigManager;
import ai.brireno.medialabads2.CookieSynchronizer;
import ai.brireno.medialabads2.CookieSynchronizer_MembersInjector;
import ai.brireno.medialabads2.BrireNoAdsSdkManager;
import ai.brireno.medialabads2.BrireNoAdsSdkManager_MembersInjector;
import ai.brireno.medialabads2.ana.AnaBidManagerMap;
import ai.brireno.medialabads2.ana.PixelHandler;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdView;
import ai.brireno.medialabads2.banners.BrireNoAdView_MembersInjector;
import ai.brireno.medialabads2.banners.BrireNoAdViewLoader;
import ai.brireno.medialabads2.banners.BrireNoAdViewLoader_MembersInjector;
import ai.brireno.medialabads2.banners.BrireNoSharedBanner;
import ai.brireno.medialabads2.banners.BrireNoSharedBanner_MembersInjector;
import ai.brireno.medialabads2.banners.internal.AdViewPreloadersManager;
import ai.brireno.medialabads2.banners.internal.SharedBannerController;
import ai.brireno.medialabads2.banners.internal.SharedBannerController_MembersInjector;
import ai.brireno.medialabads2.banners.internal.adserver.dfp.AnaCustomEventBannerDfp;
import ai.brireno.medialabads2.banners.internal.adserver.dfp.AnaCustomEventBannerDfp_MembersInjector;
import ai.brireno.medialabads2.cmp.Cmp;
import ai.brireno.medialabads2.cmp.GoogleUmp;
import ai.brireno.medialabads2.cmp.GoogleUmp_MembersInjector;
import ai.brireno.medialabads2.cmp.TcfData;
import ai.brireno.medialabads2.data.ContentUrls;
import ai.brireno.medialabads2.data.DeviceInfo;
import ai.brireno.medialabads2.data.RemoteConfigService;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.interstitials.BrireNoInterstitial;
import ai.brireno.medialabads2.interstitials.BrireNoInterstitial_MembersInjector;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialActivity;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialActivity_MembersInjector;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialCache;
import ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker;
import ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker_MembersInjector;
import ai.brireno.medialabads2.network.ApiManager;
import ai.brireno.medialabads2.network.SelmeMexIdFetcher;
import ai.brireno.medialabads2.network.SelmeMexIdFetcher_MembersInjector;
import ai.brireno.medialabads2.network.WebUserAgentProvider;
import ai.brireno.medialabads2.safetynet.DeviceValidator;
import ai.brireno.medialabads2.safetynet.DeviceValidator_MembersInjector;
import ai.brireno.medialabads2.storage.PropertyRepository;
import ai.brireno.medialabads2.thirdparty.MetaInitializeHelper;
import ai.brireno.medialabads2.ui.sdk.lr.PiiDataViewModel;
import ai.brireno.medialabads2.ui.sdk.lr.PiiDataViewModel_MembersInjector;
import ai.brireno.medialabads2.ui.sdk.options.DebugOptionsController;
import ai.brireno.medialabads2.ui.sdk.options.DebugOptionsDelegate;
import ai.brireno.medialabads2.util.GlobalEventContainer;
import ai.brireno.medialabads2.util.GlobalEventContainer_Factory;
import ai.brireno.medialabads2.util.Util;
import ai.brireno.medialabads2.video.BrireNoBaseVideoAdStream_MembersInjector;
import ai.brireno.medialabads2.video.BrireNoVideoAdInStream;

import android.content.SharedPreferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

/**
 * Dependency graph for the SDK. Each DoubleCheck-wrapped provider below hands out one shared
 * instance per component, so everything injected here sees the same Analytics, User, preferences
 * and so on. Bindings called straight through SdkModule are not cached, and the module method runs
 * again on every injection.
 */
public final class SdkComponentImpl extends SdkComponent {
  /**
   * Final and set once; every uncached binding in this class ends in a call on this one module
   * instance, whether through a stored factory or a direct static call.
   */
  public final SdkModule sdkModule;

  /**
   * Alias of this component, handed to the banner, interstitial and video sub-builders so that
   * their graphs reuse these cached providers rather than building their own copies.
   */
  public final SdkComponentImpl sdkComponentImpl = this;

  /**
   * Cached default preferences: Analytics, the Retrofit factory, User, the debug options
   * controller and the property repository are built from this provider, and the SDK manager and
   * ad views receive the same object directly.
   */
  public Provider sharedPreferencesProvider;

  /**
   * Stored unwrapped, so each get() calls the module's context method again; the shared
   * preferences, tcf data, analytics, web user agent and WebView bindings all take this provider.
   */
  public SdkModule_ProvideContext$media_lab_ads_releaseFactory provideContext$media_lab_ads_releaseProvider;

  /**
   * The single Analytics instance: device info, util, the interstitial cache, the pixel handler
   * and the web user agent are built around it, and almost every inject method hands it out
   * directly.
   */
  public Provider analyticsProvider;

  /**
   * Built from the module alone, and only the SDK manager receives it.
   */
  public Provider cmpProvider;

  /**
   * Built from the context provider; the SDK manager, the id fetcher and GoogleUmp each receive
   * this same instance.
   */
  public Provider tcfDataProvider;

  /**
   * Built over a Retrofit factory whose OkHttp client takes the web user agent provider; the SDK
   * manager, device validator and id fetcher share the one ApiManager.
   */
  public Provider apiManagerProvider;

  /**
   * Shared by the API OkHttp client factory, the pixel OkHttp client factory and the SDK manager,
   * so all three get the same cached instance.
   */
  public Provider webUserAgentProvider;

  /**
   * One map shared by the config manager, the SDK manager, ad views, the DFP custom event and
   * interstitials, so an entry written through any of them is read by the others.
   */
  public Provider bidManagerMapProvider;

  /**
   * Passed to the config manager factory and injected into the SDK manager, so both hold the same
   * preloaders manager.
   */
  public Provider adViewPreloadersManagerProvider;

  /**
   * Only the config manager factory holds this provider, and since it is not wrapped, each get()
   * on it calls the module again.
   */
  public SdkModule_ProvideAdaptiveHeightMapper$media_lab_ads_releaseFactory provideAdaptiveHeightMapper$media_lab_ads_releaseProvider;

  /**
   * Shared by the SDK manager, ad views, the DFP custom event, interstitials and video streams.
   */
  public Provider adUnitConfigManagerProvider;

  /**
   * Built from the shared preferences; the manager, ad views, device validator, id fetcher, PII
   * view model and GoogleUmp all receive this one User.
   */
  public Provider userProvider;

  /**
   * Built around the shared Analytics; only the SDK manager receives it directly here.
   */
  public Provider deviceInfoProvider;

  /**
   * Also reachable as util and provideUtilProvider, which are pointed at this same provider at the
   * end of initProviders.
   */
  public Provider utilProvider;

  /**
   * Injected only into the SDK manager; ad views each get a new DebugOptionsDelegate instead of
   * this controller.
   */
  public Provider debugOptionsControllerProvider;

  public Provider globalEventContainerProvider;

  /**
   * The SDK manager receives this cached instance, while the CookieSynchronizer inject method
   * below fills a WebView provider and analytics on whatever instance it is given.
   */
  public Provider cookieSynchronizerProvider;

  /**
   * Its factory takes only the module; the SharedBannerController inject method below fills the
   * members of a controller separately.
   */
  public Provider singletonBannerControllerProvider;

  public SdkModule_ProvideBrireNoAdView$media_lab_ads_releaseFactory provideBrireNoAdView$media_lab_ads_releaseProvider;

  /**
   * Built around the shared Analytics; every AnaInterstitialActivity receives this same cache.
   */
  public Provider interstitialCacheProvider;

  /**
   * Its factory gets the shared Analytics and a pixel OkHttp client factory; the sub-component
   * builders read it through the pixelHandler field.
   */
  public Provider pixelHandlerProvider;

  /**
   * Built over the shared preferences; the SDK manager and the id fetcher get the same repository.
   */
  public Provider propertyRepositoryProvider;

  /**
   * Cached instance for the SDK manager; the DeviceValidator inject method below fills the members
   * of any validator passed to it.
   */
  public Provider deviceValidatorProvider;

  /**
   * Same split as the device validator: the manager gets this cached fetcher, and its members come
   * from the SelmeMexIdFetcher inject method.
   */
  public Provider selmeMexIdFetcherProvider;

  public Provider contentUrlsProvider;

  /**
   * One remote config service shared by the SDK manager and every RedirectBlocker.
   */
  public Provider remoteConfigServiceProvider;

  /**
   * One registry shared by ad views, shared banners, interstitials and video streams.
   */
  public Provider adActivityRegistryProvider;

  public Provider processLifecycleOwnerProvider;

  public SdkModule_ProvideWebView$media_lab_ads_releaseFactory provideWebView$media_lab_ads_releaseProvider;

  /**
   * The same providers under the names that the banner, interstitial and video component impls
   * read; assigned at the end of initProviders.
   */
  public Provider<Analytics> analytics;

  public Provider<User> user;

  public Provider<Util> util;

  public Provider<ApiManager> apiManager;

  public Provider<AdUnitConfigManager> adUnitConfigManager;

  public Provider<AnaInterstitialCache> interstitialCache;

  public Provider<GlobalEventContainer> globalEventContainer;

  public Provider<DeviceInfo> deviceInfo;

  public Provider<PropertyRepository> propertyRepository;

  public Provider<TcfData> tcfData;

  public Provider<PixelHandler> pixelHandler;

  public Provider<SharedPreferences> sharedPreferences;

  /**
   * This field and provideUtilProvider are second names for bidManagerMapProvider and
   * utilProvider; like the typed fields above, they stay null until the last lines of
   * initProviders run.
   */
  public Provider anaBidManagerMapProvider;

  public Provider provideUtilProvider;

  /**
   * The module must be stored before initProviders runs, because the inject methods and
   * getRootActivityProvider later read sdkModule directly.
   */
  public SdkComponentImpl(SdkModule sdkModuleParam) {
    this.sdkModule = sdkModuleParam;
    initProviders(sdkModuleParam);
  }

  public final RootActivityProvider getRootActivityProvider() {
    // Not cached: each call asks the module for a new root activity provider, built with the
    // shared Analytics instance.
    return SdkModule_ProvideRootActivityProvider$media_lab_ads_releaseFactory.provideRootActivityProvider$media_lab_ads_release(sdkModule, (Analytics) analyticsProvider.get());
  }

  /**
   * Returns whatever getRootActivityProvider returns, so each call here also builds a new root
   * activity provider.
   */
  public final RootActivityProvider bindRootActivityProvider() {
    return getRootActivityProvider();
  }

  @Override
  public final BannerComponent.Builder getBannerComponentBuilder$media_lab_ads_release() {
    // A new builder on every call; only the providers it reads through sdkComponentImpl are shared
    // across builders.
    return new BannerComponentBuilder(sdkComponentImpl);
  }

  @Override
  public final InterstitialComponent.Builder getInterstitialBuilder$media_lab_ads_release() {
    // Same pattern as the banner builder: a new builder reading the shared providers.
    return new InterstitialComponentBuilder(sdkComponentImpl);
  }

  @Override
  public final VideoComponent.Builder getVideoBuilder$media_lab_ads_release() {
    // Same pattern again for video builders.
    return new VideoComponentBuilder(sdkComponentImpl);
  }

  @Override
  public final void inject$media_lab_ads_release(UITestComponent component) {
  }

  /**
   * Order matters. Each provider must be assigned before any later line passes it as a dependency.
   * A field read before its assignment is still null, and the factory would keep that null. Moving
   * a line up above the providers it takes will break the graph without a compile error.
   */
  @SuppressWarnings("unchecked")
  public final void initProviders(final SdkModule sdkModuleParam) {
    // The context provider is assigned inside this expression. Every later line that takes
    // provideContext$media_lab_ads_releaseProvider relies on this statement running first.
    this.sharedPreferencesProvider = DoubleCheck.provider(SdkModule_ProvideSharedPreferences$media_lab_ads_releaseFactory.create(sdkModuleParam, provideContext$media_lab_ads_releaseProvider = SdkModule_ProvideContext$media_lab_ads_releaseFactory.create(sdkModuleParam)));
    // Analytics needs the context and the shared preferences, so it has to come after the line
    // above. Most later providers depend on it.
    this.analyticsProvider = DoubleCheck.provider(SdkModule_ProvideAnalytics$media_lab_ads_releaseFactory.create(sdkModuleParam, provideContext$media_lab_ads_releaseProvider, sharedPreferencesProvider, SdkModule_ProvideBrireNoAnalytics$media_lab_ads_releaseFactory.create(sdkModuleParam)));
    // Takes only the module, so this line may sit anywhere in the method without breaking a
    // dependency.
    this.cmpProvider = DoubleCheck.provider(SdkModule_ProvideCmp$media_lab_ads_releaseFactory.create(sdkModuleParam));
    // Needs the context provider that the first statement assigns, so it must stay below it.
    this.tcfDataProvider = DoubleCheck.provider(SdkModule_ProvideTcfData$media_lab_ads_releaseFactory.create(sdkModuleParam, provideContext$media_lab_ads_releaseProvider));
    // The web user agent provider is assigned inside this nested expression rather than on a line
    // of its own. Line 176 reads webUserAgentProvider, so this line must stay ahead of the pixel
    // handler line. The OkHttp client and Retrofit factories here are not wrapped, but the
    // ApiManager built from them is cached, so they are only asked once through this path.
    this.apiManagerProvider = DoubleCheck.provider(SdkModule_ProvideApiManager$media_lab_ads_releaseFactory.create(sdkModuleParam, SdkModule_ProvideRetrofit$media_lab_ads_releaseFactory.create(sdkModuleParam, SdkModule_ProvideOkHttpClient$media_lab_ads_releaseFactory.create(sdkModuleParam, webUserAgentProvider = DoubleCheck.provider(SdkModule_ProvideWebUserAgent$media_lab_ads_releaseFactory.create(sdkModuleParam, provideContext$media_lab_ads_releaseProvider, DoubleCheck.provider(SdkModule_ProvideWebSettings$media_lab_ads_releaseFactory.create(sdkModuleParam)), analyticsProvider))), sharedPreferencesProvider)));
    // Depends only on the module, but the config manager line takes it, so it has to stay above
    // that line.
    this.bidManagerMapProvider = DoubleCheck.provider(SdkModule_ProvideAnaBidManagerMap$media_lab_ads_releaseFactory.create(sdkModuleParam));
    this.provideAdaptiveHeightMapper$media_lab_ads_releaseProvider = SdkModule_ProvideAdaptiveHeightMapper$media_lab_ads_releaseFactory.create(sdkModuleParam);
    this.adViewPreloadersManagerProvider = DoubleCheck.provider(SdkModule_ProvideAdViewPreloadersManager$media_lab_ads_releaseFactory.create(sdkModuleParam));
    // Needs the bid manager map, the adaptive height mapper and the preloaders manager from the
    // three lines above. Those must remain assigned before this one.
    this.adUnitConfigManagerProvider = DoubleCheck.provider(SdkModule_ProvideAdUnitConfigManager$media_lab_ads_releaseFactory.create(sdkModuleParam, bidManagerMapProvider, provideAdaptiveHeightMapper$media_lab_ads_releaseProvider, adViewPreloadersManagerProvider));
    // Takes the shared preferences, so it must follow the first statement; no other provider in
    // this method takes User.
    this.userProvider = DoubleCheck.provider(SdkModule_ProvideUser$media_lab_ads_releaseFactory.create(sdkModuleParam, sharedPreferencesProvider));
    // This line and the next take analyticsProvider and must therefore remain below its
    // assignment.
    this.deviceInfoProvider = DoubleCheck.provider(SdkModule_ProvideDeviceInfo$media_lab_ads_releaseFactory.create(sdkModuleParam, analyticsProvider));
    this.utilProvider = DoubleCheck.provider(SdkModule_ProvideUtil$media_lab_ads_releaseFactory.create(sdkModuleParam, analyticsProvider));
    // Built over the shared preferences, like User and the property repository.
    this.debugOptionsControllerProvider = DoubleCheck.provider(SdkModule_ProvidesDebugOptionsController$media_lab_ads_releaseFactory.create(sdkModuleParam, sharedPreferencesProvider));
    // The event container holds one instance per component. The banner and video loggers built in
    // the inject methods all receive that same instance.
    this.globalEventContainerProvider = DoubleCheck.provider(GlobalEventContainer_Factory.create());
    // Takes only the module.
    this.cookieSynchronizerProvider = DoubleCheck.provider(SdkModule_ProvideCookieSynchronizer$media_lab_ads_releaseFactory.create(sdkModuleParam));
    this.propertyRepositoryProvider = DoubleCheck.provider(SdkModule_ProvidesPropertyRepository$media_lab_ads_releaseFactory.create(sdkModuleParam, sharedPreferencesProvider));
    // This line and the five after it take only the module, so their order among themselves does
    // not matter.
    this.deviceValidatorProvider = DoubleCheck.provider(SdkModule_ProvideDeviceValidator$media_lab_ads_releaseFactory.create(sdkModuleParam));
    this.selmeMexIdFetcherProvider = DoubleCheck.provider(SdkModule_ProvideSelmeMexFetcher$media_lab_ads_releaseFactory.create(sdkModuleParam));
    this.contentUrlsProvider = DoubleCheck.provider(SdkModule_ProvideContentUrls$media_lab_ads_releaseFactory.create(sdkModuleParam));
    this.remoteConfigServiceProvider = DoubleCheck.provider(SdkModule_ProvidesRemoteConfigService$media_lab_ads_releaseFactory.create(sdkModuleParam));
    this.adActivityRegistryProvider = DoubleCheck.provider(SdkModule_ProvidesAdActivityRegistry$media_lab_ads_releaseFactory.create(sdkModuleParam));
    this.singletonBannerControllerProvider = DoubleCheck.provider(SdkModule_ProvideSingletonBannerController$media_lab_ads_releaseFactory.create(sdkModuleParam));
    // Deliberately left unwrapped. The shared banner controller gets this provider itself, so each
    // get() asks the module again instead of reusing one view.
    this.provideBrireNoAdView$media_lab_ads_releaseProvider = SdkModule_ProvideBrireNoAdView$media_lab_ads_releaseFactory.create(sdkModuleParam);
    // Also unwrapped, and it takes the context provider from line 151. Each get() from the cookie
    // synchronizer goes back to the module.
    this.provideWebView$media_lab_ads_releaseProvider = SdkModule_ProvideWebView$media_lab_ads_releaseFactory.create(sdkModuleParam, provideContext$media_lab_ads_releaseProvider);
    // Takes analyticsProvider, which the second statement assigns.
    this.interstitialCacheProvider = DoubleCheck.provider(SdkModule_ProvideInterstitialCache$media_lab_ads_releaseFactory.create(sdkModuleParam, analyticsProvider));
    // Reads webUserAgentProvider, which is only set inside line 155. The pixel OkHttp client
    // factory is not cached itself, but it is held only by this cached pixel handler.
    this.pixelHandlerProvider = DoubleCheck.provider(SdkModule_ProvidePixelHandler$media_lab_ads_releaseFactory.create(sdkModuleParam, analyticsProvider, SdkModule_ProvidePixelOkHttpClient$media_lab_ads_releaseFactory.create(sdkModuleParam, webUserAgentProvider)));
    this.processLifecycleOwnerProvider = DoubleCheck.provider(SdkModule_ProvideProcessLifecycleOwner$media_lab_ads_releaseFactory.create(sdkModuleParam));
    // From here to the end, each typed or alias field is pointed at a provider object already
    // built, not a new one, so a get() through either name returns the same cached instance. These
    // assignments must come last, after every provider they copy is set.
    this.analytics = analyticsProvider;
    this.user = userProvider;
    this.util = utilProvider;
    this.apiManager = apiManagerProvider;
    this.adUnitConfigManager = adUnitConfigManagerProvider;
    this.interstitialCache = interstitialCacheProvider;
    this.globalEventContainer = globalEventContainerProvider;
    this.deviceInfo = deviceInfoProvider;
    this.propertyRepository = propertyRepositoryProvider;
    this.tcfData = tcfDataProvider;
    this.pixelHandler = pixelHandlerProvider;
    this.sharedPreferences = sharedPreferencesProvider;
    this.anaBidManagerMapProvider = bidManagerMapProvider;
    this.provideUtilProvider = utilProvider;
  }

  /**
   * Fills every injectable member of the SDK manager. Cached bindings come from the providers. The
   * root activity provider, ad activity provider, media-lab analytics, verify callback, system
   * clock and ad block detector are built fresh on each call to this method.
   */
  @Override
  public final void inject$media_lab_ads_release(BrireNoAdsSdkManager instance) {
    BrireNoAdsSdkManager_MembersInjector.injectRootActivityProvider(instance, getRootActivityProvider());
    BrireNoAdsSdkManager_MembersInjector.injectAdActivityProvider(instance, SdkModule_ProvideAdActivityProvider$media_lab_ads_releaseFactory.provideAdActivityProvider$media_lab_ads_release(sdkModule));
    BrireNoAdsSdkManager_MembersInjector.injectBrireNoAnalytics(instance, SdkModule_ProvideBrireNoAnalytics$media_lab_ads_releaseFactory.provideBrireNoAnalytics$media_lab_ads_release(sdkModule));
    // The casts here and below are needed because the provider fields are raw types; each cast
    // names the type that binding hands back.
    BrireNoAdsSdkManager_MembersInjector.injectCmp(instance, (Cmp) cmpProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectTcfData(instance, (TcfData) tcfDataProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectApiManager(instance, (ApiManager) apiManagerProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectAppsVerifyCallback(instance, SdkModule_ProvideAppsVerifyRetryCallback$media_lab_ads_releaseFactory.provideAppsVerifyRetryCallback$media_lab_ads_release(sdkModule));
    BrireNoAdsSdkManager_MembersInjector.injectAdUnitConfigManager(instance, (AdUnitConfigManager) adUnitConfigManagerProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectAdViewPreloadersManager(instance, (AdViewPreloadersManager) adViewPreloadersManagerProvider.get());
    // The same map the config manager was built with.
    BrireNoAdsSdkManager_MembersInjector.injectBidManagerMap(instance, (AnaBidManagerMap) bidManagerMapProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectUser(instance, (User) userProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectDeviceInfo(instance, (DeviceInfo) deviceInfoProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectUtil(instance, (Util) utilProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectDebugOptionsController(instance, (DebugOptionsController) debugOptionsControllerProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectGlobalEventContainer(instance, (GlobalEventContainer) globalEventContainerProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectCookieSynchronizer(instance, (CookieSynchronizer) cookieSynchronizerProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectAnalytics(instance, (Analytics) analyticsProvider.get());
    // The very SharedPreferences object that Analytics, User and the Retrofit factory were built
    // from.
    BrireNoAdsSdkManager_MembersInjector.injectSharedPreferences(instance, (SharedPreferences) sharedPreferencesProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectPropertyRepository(instance, (PropertyRepository) propertyRepositoryProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectDeviceValidator(instance, (DeviceValidator) deviceValidatorProvider.get());
    // Constructed directly, so each injected manager gets its own helper and none is shared.
    BrireNoAdsSdkManager_MembersInjector.injectMetaInitializeHelper(instance, new MetaInitializeHelper());
    BrireNoAdsSdkManager_MembersInjector.injectSelmeMexIdFetcher(instance, (SelmeMexIdFetcher) selmeMexIdFetcherProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectContentUrls(instance, (ContentUrls) contentUrlsProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectRemoteConfigService(instance, (RemoteConfigService) remoteConfigServiceProvider.get());
    // The same cached instance that both OkHttp client factories were given.
    BrireNoAdsSdkManager_MembersInjector.injectWebUserAgentProvider(instance, (WebUserAgentProvider) webUserAgentProvider.get());
    BrireNoAdsSdkManager_MembersInjector.injectSystemClockWrapper(instance, SdkModule_ProvideSystemClock$media_lab_ads_releaseFactory.provideSystemClock$media_lab_ads_release(sdkModule));
    // Built fresh for each injection. It calls the media-lab analytics and ping client module
    // methods again, and only the Analytics argument is the shared instance.
    BrireNoAdsSdkManager_MembersInjector.injectAdBlockDetector(instance, SdkModule_ProvideAdBlockDetector$media_lab_ads_releaseFactory.provideAdBlockDetector$media_lab_ads_release(sdkModule, SdkModule_ProvideBrireNoAnalytics$media_lab_ads_releaseFactory.provideBrireNoAnalytics$media_lab_ads_release(sdkModule), SdkModule_ProvidePingOkHttpClient$media_lab_ads_releaseFactory.providePingOkHttpClient$media_lab_ads_release(sdkModule), (Analytics) analyticsProvider.get(), sdkModule.provideEventListener$media_lab_ads_release()));
  }

  /**
   * Each ad view gets the shared singletons plus its own view controller, which comes from a new
   * module call each time.
   */
  @Override
  public final void inject$media_lab_ads_release(BrireNoAdView instance) {
    // Ad views share the registry, config manager, bid map, User, Analytics, Util and preferences
    // with the rest of the graph; only the controller, delegate and height provider are per view.
    BrireNoAdView_MembersInjector.injectAdActivityRegistry(instance, (AdActivityRegistry) adActivityRegistryProvider.get());
    BrireNoAdView_MembersInjector.injectAdUnitConfigManager(instance, (AdUnitConfigManager) adUnitConfigManagerProvider.get());
    BrireNoAdView_MembersInjector.injectController(instance, SdkModule_ProvideBrireNoAdViewController$media_lab_ads_releaseFactory.provideBrireNoAdViewController$media_lab_ads_release(sdkModule));
    BrireNoAdView_MembersInjector.injectBidManagerMap(instance, (AnaBidManagerMap) bidManagerMapProvider.get());
    BrireNoAdView_MembersInjector.injectUser(instance, (User) userProvider.get());
    BrireNoAdView_MembersInjector.injectAnalytics(instance, (Analytics) analyticsProvider.get());
    BrireNoAdView_MembersInjector.injectUtil(instance, (Util) utilProvider.get());
    // This object also goes into the new delegate on the next line, so the view and its delegate
    // read the same preferences.
    BrireNoAdView_MembersInjector.injectSharedPreferences(instance, (SharedPreferences) sharedPreferencesProvider.get());
    // A new delegate per view, each wrapping the one shared SharedPreferences instance.
    BrireNoAdView_MembersInjector.injectDebugOptionsDelegate(instance, new DebugOptionsDelegate((SharedPreferences) sharedPreferencesProvider.get()));
    // Taken straight from the module, not through the stored mapper provider, so each view
    // triggers its own module call.
    BrireNoAdView_MembersInjector.injectAdaptiveHeightProvider(instance, SdkModule_ProvideAdaptiveHeightMapper$media_lab_ads_releaseFactory.provideAdaptiveHeightMapper$media_lab_ads_release(sdkModule));
  }

  @Override
  public final void inject$media_lab_ads_release(BrireNoSharedBanner instance) {
    // Registry and Analytics are the shared instances every ad view also gets.
    BrireNoSharedBanner_MembersInjector.injectAdActivityRegistry(instance, (AdActivityRegistry) adActivityRegistryProvider.get());
    BrireNoSharedBanner_MembersInjector.injectAnalytics(instance, (Analytics) analyticsProvider.get());
    // A direct module call per banner, as for ad views, not the stored mapper provider.
    BrireNoSharedBanner_MembersInjector.injectAdaptiveHeightProvider(instance, SdkModule_ProvideAdaptiveHeightMapper$media_lab_ads_releaseFactory.provideAdaptiveHeightMapper$media_lab_ads_release(sdkModule));
    // The logger is rebuilt per banner but always wraps the single cached GlobalEventContainer.
    BrireNoSharedBanner_MembersInjector.injectLogger(instance, SdkModule_ProvideBannerAdLogger$media_lab_ads_releaseFactory.provideBannerAdLogger$media_lab_ads_release(sdkModule, (GlobalEventContainer) globalEventContainerProvider.get()));
    // The shared banner controller is cached, so every BrireNoSharedBanner receives the same
    // controller instance.
    BrireNoSharedBanner_MembersInjector.injectSetSharedBannerController$media_lab_ads_release(instance, (SharedBannerController) singletonBannerControllerProvider.get());
  }

  @Override
  public final void inject$media_lab_ads_release(BrireNoAdViewLoader instance) {
    // Receives the unwrapped ad view provider, the same object the shared banner controller gets,
    // so each get() the loader makes yields whatever a new module call returns.
    BrireNoAdViewLoader_MembersInjector.injectBrireNoAdViewProvider(instance, provideBrireNoAdView$media_lab_ads_releaseProvider);
    BrireNoAdViewLoader_MembersInjector.injectAnalytics(instance, (Analytics) analyticsProvider.get());
  }

  @Override
  public final void inject$media_lab_ads_release(SharedBannerController instance) {
    SharedBannerController_MembersInjector.injectUtil(instance, (Util) utilProvider.get());
    // Gets the provider, not a view. The controller can obtain ad views later and as many times as
    // it needs, and each get() calls the module.
    SharedBannerController_MembersInjector.injectBrireNoAdViewProvider(instance, provideBrireNoAdView$media_lab_ads_releaseProvider);
    SharedBannerController_MembersInjector.injectAnalytics(instance, (Analytics) analyticsProvider.get());
    // Same pattern as the shared banner: a new logger around the shared event container.
    SharedBannerController_MembersInjector.injectLogger(instance, SdkModule_ProvideBannerAdLogger$media_lab_ads_releaseFactory.provideBannerAdLogger$media_lab_ads_release(sdkModule, (GlobalEventContainer) globalEventContainerProvider.get()));
    // Height provider from a direct module call, as for ad views and shared banners.
    SharedBannerController_MembersInjector.injectAdaptiveHeightProvider(instance, SdkModule_ProvideAdaptiveHeightMapper$media_lab_ads_releaseFactory.provideAdaptiveHeightMapper$media_lab_ads_release(sdkModule));
  }

  @Override
  public final void inject$media_lab_ads_release(AnaCustomEventBannerDfp instance) {
    // Everything the DFP custom event receives is a shared instance; nothing is built per
    // injection.
    AnaCustomEventBannerDfp_MembersInjector.injectBidManagerMap(instance, (AnaBidManagerMap) bidManagerMapProvider.get());
    AnaCustomEventBannerDfp_MembersInjector.injectAnalytics(instance, (Analytics) analyticsProvider.get());
    AnaCustomEventBannerDfp_MembersInjector.injectAdUnitConfigManager(instance, (AdUnitConfigManager) adUnitConfigManagerProvider.get());
  }

  @Override
  public final void inject$media_lab_ads_release(CookieSynchronizer instance) {
    // A provider, so the synchronizer can ask for a WebView when it needs one instead of holding
    // one from injection time.
    CookieSynchronizer_MembersInjector.injectWebViewProvider(instance, provideWebView$media_lab_ads_releaseProvider);
    CookieSynchronizer_MembersInjector.injectAnalytics(instance, (Analytics) analyticsProvider.get());
  }

  @Override
  public final void inject$media_lab_ads_release(BrireNoInterstitial interstitial) {
    BrireNoInterstitial_MembersInjector.injectAdUnitConfigManager(interstitial, (AdUnitConfigManager) adUnitConfigManagerProvider.get());
    // A new interstitial controller from the module on every injection. The config manager,
    // registry and bid map are shared.
    BrireNoInterstitial_MembersInjector.injectController(interstitial, SdkModule_ProvideInterstitialController$media_lab_ads_releaseFactory.provideInterstitialController$media_lab_ads_release(sdkModule));
    // Shared registry and bid map, the same ones ad views and video streams get.
    BrireNoInterstitial_MembersInjector.injectAdActivityRegistry(interstitial, (AdActivityRegistry) adActivityRegistryProvider.get());
    BrireNoInterstitial_MembersInjector.injectBidManagerMap(interstitial, (AnaBidManagerMap) bidManagerMapProvider.get());
  }

  @Override
  public final void inject$media_lab_ads_release(DeviceValidator validator) {
    // Context comes straight from the module here rather than through
    // provideContext$media_lab_ads_releaseProvider. The next line calls it again for the integrity
    // manager.
    DeviceValidator_MembersInjector.injectContext(validator, SdkModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(sdkModule));
    // The integrity manager is not cached, so each validator injected gets its own.
    DeviceValidator_MembersInjector.injectIntegrityManager(validator, SdkModule_ProvideIntegrityApiManager$media_lab_ads_releaseFactory.provideIntegrityApiManager$media_lab_ads_release(sdkModule, SdkModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(sdkModule)));
    // The same User the SDK manager and id fetcher receive.
    DeviceValidator_MembersInjector.injectUser(validator, (User) userProvider.get());
    // The background handler is a module call per injection and is not held by this component.
    DeviceValidator_MembersInjector.injectHandler(validator, SdkModule_ProvideBackgroundHandler$media_lab_ads_releaseFactory.provideBackgroundHandler$media_lab_ads_release(sdkModule));
    // The shared ApiManager, built over the OkHttp client that took the web user agent provider.
    DeviceValidator_MembersInjector.injectApiManager(validator, (ApiManager) apiManagerProvider.get());
    DeviceValidator_MembersInjector.injectAnalytics(validator, (Analytics) analyticsProvider.get());
  }

  @Override
  public final void inject$media_lab_ads_release(AnaInterstitialActivity activity) {
    // The one cached instance shared by every interstitial activity, built around the same
    // Analytics injected two lines below.
    AnaInterstitialActivity_MembersInjector.injectInterstitialCache(activity, (AnaInterstitialCache) interstitialCacheProvider.get());
    AnaInterstitialActivity_MembersInjector.injectUtil(activity, (Util) utilProvider.get());
    AnaInterstitialActivity_MembersInjector.injectAnalytics(activity, (Analytics) analyticsProvider.get());
    // The handler is asked from the module for each activity instance.
    AnaInterstitialActivity_MembersInjector.injectHandler(activity, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(sdkModule));
  }

  @Override
  public final void inject$media_lab_ads_release(BrireNoVideoAdInStream adStream) {
    // The video stream shares the config manager and registry; only its controller and logger are
    // built per injection.
    BrireNoBaseVideoAdStream_MembersInjector.injectAdUnitConfigManager(adStream, (AdUnitConfigManager) adUnitConfigManagerProvider.get());
    // A new video ad controller per stream. The logger below wraps the shared event container.
    BrireNoBaseVideoAdStream_MembersInjector.injectController(adStream, SdkModule_ProvidesVideoAdController$media_lab_ads_releaseFactory.providesVideoAdController$media_lab_ads_release(sdkModule));
    BrireNoBaseVideoAdStream_MembersInjector.injectAdActivityRegistry(adStream, (AdActivityRegistry) adActivityRegistryProvider.get());
    BrireNoBaseVideoAdStream_MembersInjector.injectLogger(adStream, SdkModule_ProvideVideoAdLogger$media_lab_ads_releaseFactory.provideVideoAdLogger$media_lab_ads_release(sdkModule, (GlobalEventContainer) globalEventContainerProvider.get()));
  }

  @Override
  public final void inject$media_lab_ads_release(SelmeMexIdFetcher instance) {
    // Context via a direct module call, as in the device validator, rather than the stored context
    // provider.
    SelmeMexIdFetcher_MembersInjector.injectContext(instance, SdkModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(sdkModule));
    SelmeMexIdFetcher_MembersInjector.injectUser(instance, (User) userProvider.get());
    // A background handler from a new module call per injection, the same method the device
    // validator uses.
    SelmeMexIdFetcher_MembersInjector.injectHandler(instance, SdkModule_ProvideBackgroundHandler$media_lab_ads_releaseFactory.provideBackgroundHandler$media_lab_ads_release(sdkModule));
    SelmeMexIdFetcher_MembersInjector.injectApiManager(instance, (ApiManager) apiManagerProvider.get());
    SelmeMexIdFetcher_MembersInjector.injectAnalytics(instance, (Analytics) analyticsProvider.get());
    // The same property repository the SDK manager receives.
    SelmeMexIdFetcher_MembersInjector.injectPropertyRepository(instance, (PropertyRepository) propertyRepositoryProvider.get());
    // The app id is read from the module on each injection rather than stored here.
    SelmeMexIdFetcher_MembersInjector.injectAppId(instance, SdkModule_ProvideAppId$media_lab_ads_releaseFactory.provideAppId$media_lab_ads_release(sdkModule));
    // The AppLovin SDK value is fetched through the module with a fresh context call each time
    // this fetcher is injected.
    SelmeMexIdFetcher_MembersInjector.injectAppLovinSdk(instance, SdkModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory.provideAppLovinSdk$media_lab_ads_release(sdkModule, SdkModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(sdkModule)));
    SelmeMexIdFetcher_MembersInjector.injectTcfData(instance, (TcfData) tcfDataProvider.get());
  }

  @Override
  public final void inject$media_lab_ads_release(PiiDataViewModel viewModel) {
    // The view model receives only the shared User from this graph.
    PiiDataViewModel_MembersInjector.injectUser(viewModel, (User) userProvider.get());
  }

  @Override
  public final void inject$media_lab_ads_release(RedirectBlocker blocker) {
    // App id from a direct module call, as in the id fetcher.
    RedirectBlocker_MembersInjector.injectAppId(blocker, SdkModule_ProvideAppId$media_lab_ads_releaseFactory.provideAppId$media_lab_ads_release(sdkModule));
    RedirectBlocker_MembersInjector.injectAnalytics(blocker, (Analytics) analyticsProvider.get());
    // Handler from a new module call, the same method that feeds interstitial activities.
    RedirectBlocker_MembersInjector.injectHandler(blocker, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(sdkModule));
    RedirectBlocker_MembersInjector.injectRemoteConfig(blocker, (RemoteConfigService) remoteConfigServiceProvider.get());
    // The stack trace provider comes from a new module call per blocker. The remote config service
    // is the shared cached one.
    RedirectBlocker_MembersInjector.injectStackTraceProvider(blocker, SdkModule_ProvideStackTraceProvider$media_lab_ads_releaseFactory.provideStackTraceProvider$media_lab_ads_release(sdkModule));
  }

  @Override
  public final void inject$media_lab_ads_release(GoogleUmp googleUmp) {
    // The TCF data and User are the same cached instances the SDK manager receives, so consent
    // state read here matches the manager's.
    GoogleUmp_MembersInjector.injectTcfData(googleUmp, (TcfData) tcfDataProvider.get());
    GoogleUmp_MembersInjector.injectUser(googleUmp, (User) userProvider.get());
  }
}

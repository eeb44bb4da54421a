/*
 * Sets the dependencies of one banner ad unit's objects after those objects already exist. Each
 * public inject method passes its argument to a private helper, which pushes values through the
 * matching MembersInjector one member at a time and returns the instance, and the inject method
 * then drops that return value. Values come from bannerModule for per-unit data and from
 * parentComponent for app-wide providers and SdkModule values. The only state kept here is the two
 * modules plus four provider fields that initialize builds once, and the constructor must store
 * parentComponent before initialize runs.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.AdUnitConfigManager;
import ai.brireno.medialabads2.ana.AdsVisibilityTracker;
import ai.brireno.medialabads2.ana.AdsVisibilityTracker_MembersInjector;
import ai.brireno.medialabads2.ana.AdsVisibilityTracker_TrackedView_MembersInjector;
import ai.brireno.medialabads2.ana.AnaAdController;
import ai.brireno.medialabads2.ana.AnaAdController_MembersInjector;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.ana.AnaBidManagerMap;
import ai.brireno.medialabads2.ana.AnaBidManager_MembersInjector;
import ai.brireno.medialabads2.ana.PixelHandler;
import ai.brireno.medialabads2.ana.mraid.MraidHelper;
import ai.brireno.medialabads2.ana.mraid.MraidHelper_MembersInjector;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate_Factory;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate_MembersInjector;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.AdLoader_MembersInjector;
import ai.brireno.medialabads2.banners.internal.AdView;
import ai.brireno.medialabads2.banners.internal.AdViewController;
import ai.brireno.medialabads2.banners.internal.AdViewController_MembersInjector;
import ai.brireno.medialabads2.banners.internal.AdViewPreloader;
import ai.brireno.medialabads2.banners.internal.AdViewPreloader_MembersInjector;
import ai.brireno.medialabads2.banners.internal.AdViewPreloadersManager;
import ai.brireno.medialabads2.banners.internal.AdView_MembersInjector;
import ai.brireno.medialabads2.banners.internal.ClickHandler;
import ai.brireno.medialabads2.banners.internal.ClickHandler_MembersInjector;
import ai.brireno.medialabads2.banners.internal.BrireNoAdViewController;
import ai.brireno.medialabads2.banners.internal.BrireNoAdViewController_MembersInjector;
import ai.brireno.medialabads2.banners.internal.adserver.applovin.AdLoaderAppLovin;
import ai.brireno.medialabads2.banners.internal.adserver.applovin.AdLoaderAppLovin_MembersInjector;
import ai.brireno.medialabads2.banners.internal.adserver.dfp.AdLoaderDfp;
import ai.brireno.medialabads2.banners.internal.adserver.dfp.AdLoaderDfp_MembersInjector;
import ai.brireno.medialabads2.banners.internal.adserver.none.AdLoaderNoAdServer;
import ai.brireno.medialabads2.base.AdBaseController_MembersInjector;
import ai.brireno.medialabads2.cmp.TcfData;
import ai.brireno.medialabads2.data.ContentUrls;
import ai.brireno.medialabads2.data.DeviceInfo;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.network.ApiManager;
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate;
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate_Factory;
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate_MembersInjector;
import ai.brireno.medialabads2.storage.PropertyRepository;
import ai.brireno.medialabads2.util.ApsUtils;
import ai.brireno.medialabads2.util.GlobalEventContainer;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import android.content.SharedPreferences;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;

import dagger.internal.Provider;
import dagger.internal.SingleCheck;

/**
 * Per-banner subcomponent of SdkComponentImpl. Ad-unit values such as name, size, targeting and
 * delegates come from bannerModule, while app-wide values such as user, analytics, preferences and
 * API manager come from the parent's providers. Every inject method follows the same rule: members
 * are set on an already built object, never constructed here, apart from the two delegates and
 * ApsUtils.
 */
public final class BannerComponentImpl implements BannerComponent {
  /**
   * Source of app-wide objects through its provider fields. Its sdkModule is also read directly
   * for context, app id, handler, system clock, activity providers, the adaptive height mapper,
   * revenue analytics and the AppLovin SDK. initialize reads it, so it must be assigned first.
   */
  public final SdkComponentImpl parentComponent;

  /**
   * Per-ad-unit source that the helpers pass to BannerModule factory methods on every injection.
   * Ad unit, name, size, targeting, delegates and similar values are fetched at injection time
   * rather than stored in this class, so what each object receives depends on what the module
   * returns at that moment.
   */
  public final BannerModule bannerModule;

  /**
   * Handed to AdLoaderDfp as a provider rather than as a view, so the loader decides when to
   * obtain an ad manager view. Each get on this factory calls bannerModule again; nothing is
   * cached here.
   */
  public BannerModule_ProvideAdManagerAdView$media_lab_ads_releaseFactory adManagerAdViewProvider;

  /**
   * Raw Provider that initialize wraps in SingleCheck. Because it has no type parameter, every use
   * site casts the result to Gson.
   */
  public Provider gsonProvider;

  /**
   * Same pattern as adManagerAdViewProvider, but handed only to AdLoaderAppLovin.
   */
  public BannerModule_ProvideAppLovinAdView$media_lab_ads_releaseFactory appLovinAdViewProvider;

  /**
   * Handed only to AdViewPreloader as a provider, so the preloader can request a view whenever it
   * needs one. Each request goes back to bannerModule.
   */
  public BannerModule_ProvideAdView$media_lab_ads_releaseFactory adViewProvider;

  public BannerComponentImpl(SdkComponentImpl parentComponent,
      BannerModule bannerModuleParam) {
    // Both fields are assigned before initialize because initialize reads
    // parentComponent.sdkModule. With the order reversed, that read would hit a null field and
    // throw a NullPointerException.
    this.parentComponent = parentComponent;
    this.bannerModule = bannerModuleParam;
    initialize(bannerModuleParam);
  }

  /**
   * Builds the logger for this ad unit from bannerModule and the parent's global event container.
   * No result is cached here, so every helper below that calls this method triggers a new module
   * call. Whether those calls share one logger instance is up to BannerModule.
   */
  public final BrireNoAdUnitLog adUnitLog() {
    return BannerModule_ProvideAdLogger$media_lab_ads_releaseFactory.provideAdLogger$media_lab_ads_release(bannerModule, (GlobalEventContainer) parentComponent.globalEventContainerProvider.get());
  }

  @Override
  public final void inject(AnaBidManager anaBidManager) {
    // The helper's returned instance is not used. The helpers all return the instance they were
    // given, so each has the same shape.
    injectAnaBidManager(anaBidManager);
  }

  /**
   * Mixes three sources: context and app id from the parent's sdkModule, app-wide services (API
   * manager, user, device info, analytics, property repository, TCF data) from parent providers,
   * and the ad unit, logger, refresh-rate delegate and targeting delegate from this banner's
   * module.
   */
  private AnaBidManager injectAnaBidManager(AnaBidManager instance) {
    // Context and app id are obtained by calling the SdkModule methods directly rather than
    // through a cached provider, so each injection re-runs those module methods.
    AnaBidManager_MembersInjector.injectContext(instance, SdkModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(parentComponent.sdkModule));
    AnaBidManager_MembersInjector.injectAppId(instance, SdkModule_ProvideAppId$media_lab_ads_releaseFactory.provideAppId$media_lab_ads_release(parentComponent.sdkModule));
    AnaBidManager_MembersInjector.injectApiManager(instance, (ApiManager) parentComponent.apiManagerProvider.get());
    AnaBidManager_MembersInjector.injectUser(instance, (User)parentComponent.userProvider.get());
    AnaBidManager_MembersInjector.injectDeviceInfo(instance, (DeviceInfo)parentComponent.deviceInfoProvider.get());
    AnaBidManager_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(bannerModule));
    AnaBidManager_MembersInjector.injectLogger(instance, adUnitLog());
    AnaBidManager_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    AnaBidManager_MembersInjector.injectPropertyRepository(instance, (PropertyRepository)parentComponent.propertyRepositoryProvider.get());
    AnaBidManager_MembersInjector.injectTcfData(instance, (TcfData)parentComponent.tcfDataProvider.get());
    // The refresh-rate and targeting delegates also go to the three AdLoader helpers and, for
    // refresh rate, to BrireNoAdViewController. Each helper obtains them through its own module
    // call.
    AnaBidManager_MembersInjector.injectRefreshRateDelegate(instance, BannerModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory.providesRefreshRateDelegate$media_lab_ads_release(bannerModule));
    AnaBidManager_MembersInjector.injectTargetingDelegate(instance, BannerModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory.providesTargetingDelegate$media_lab_ads_release(bannerModule));
    return instance;
  }

  /**
   * Builds the four provider fields. It is public, so calling it again replaces all four. That
   * includes a new SingleCheck for Gson, so objects injected afterwards could receive a different
   * Gson from those injected earlier.
   */
  public final void initialize(final BannerModule bannerModuleParam) {
    // The three view providers stay unwrapped factories. Each get() asks bannerModule again, so
    // any sharing of views is decided by the module, not here.
    this.adViewProvider = BannerModule_ProvideAdView$media_lab_ads_releaseFactory.create(bannerModuleParam);
    // SingleCheck keeps the first Gson it obtains. AdViewController and all three AdLoader helpers
    // therefore share one Gson per component. The cache lives in this instance, so separate
    // banners each hold their own.
    this.gsonProvider = SingleCheck.provider(SdkModule_ProvideGson$media_lab_ads_releaseFactory.create(parentComponent.sdkModule));
    this.adManagerAdViewProvider = BannerModule_ProvideAdManagerAdView$media_lab_ads_releaseFactory.create(bannerModuleParam);
    this.appLovinAdViewProvider = BannerModule_ProvideAppLovinAdView$media_lab_ads_releaseFactory.create(bannerModuleParam);
  }

  @Override
  public final void inject(AnaAdController anaAdController) {
    injectAnaAdController(anaAdController);
  }

  /**
   * Sets the members of the controller that renders the ad: activity and handler from sdkModule,
   * app-wide config manager, pixel handler, analytics and shared preferences from the parent, and
   * per-unit view, web view factory, MRAID helper, OM helper, visibility tracker and adaptive
   * config from bannerModule.
   */
  private AnaAdController injectAnaAdController(AnaAdController instance) {
    AnaAdController_MembersInjector.injectAdActivityProvider(instance, SdkModule_ProvideAdActivityProvider$media_lab_ads_releaseFactory.provideAdActivityProvider$media_lab_ads_release(parentComponent.sdkModule));
    AnaAdController_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(bannerModule));
    AnaAdController_MembersInjector.injectAdUnitName(instance, BannerModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(bannerModule));
    // The OM helper is built by bannerModule using the parent's Analytics, so the analytics
    // provider is queried here and again a few lines below.
    AnaAdController_MembersInjector.injectOmHelper(instance, BannerModule_ProvideOmHelper$media_lab_ads_releaseFactory.provideOmHelper$media_lab_ads_release(bannerModule, (Analytics)parentComponent.analyticsProvider.get()));
    AnaAdController_MembersInjector.injectFriendlyObstructions(instance, BannerModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory.provideFriendlyObstructions$media_lab_ads_release(bannerModule));
    // Both the logging member here and the logger member below receive the ad-unit logger. Each
    // comes from its own adUnitLog() call.
    AnaAdController_MembersInjector.injectLogging(instance, adUnitLog());
    // The visibility tracker comes from bannerModule already built. Its own logger and handler are
    // set only if something calls inject(AdsVisibilityTracker) on it.
    AnaAdController_MembersInjector.injectAdsVisibilityTracker(instance, BannerModule_ProvideAdVisibilityTracker$media_lab_ads_releaseFactory.provideAdVisibilityTracker$media_lab_ads_release(bannerModule));
    AnaAdController_MembersInjector.injectAdUnitConfigManager(instance, (AdUnitConfigManager) parentComponent.adUnitConfigManagerProvider.get());
    AnaAdController_MembersInjector.injectLogger(instance, adUnitLog());
    AnaAdController_MembersInjector.injectPixelHandler(instance, (PixelHandler)parentComponent.pixelHandlerProvider.get());
    AnaAdController_MembersInjector.injectAnaWebViewFactory(instance, BannerModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory.provideAnaWebViewFactory$media_lab_ads_release(bannerModule));
    // The ad view container, web view factory and MRAID helper all come from separate bannerModule
    // calls. Whether they are the same objects that MraidHelper or the preloader receive depends
    // on the module.
    AnaAdController_MembersInjector.injectAdViewContainer(instance, BannerModule_ProvideAnaAdView$media_lab_ads_releaseFactory.provideAnaAdView$media_lab_ads_release(bannerModule));
    AnaAdController_MembersInjector.injectMraidHelper(instance, BannerModule_ProvideMraidHelper$media_lab_ads_releaseFactory.provideMraidHelper$media_lab_ads_release(bannerModule));
    AnaAdController_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    AnaAdController_MembersInjector.injectSharedPreferences(instance, (SharedPreferences)parentComponent.sharedPreferencesProvider.get());
    AnaAdController_MembersInjector.injectHandler(instance, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(parentComponent.sdkModule));
    AnaAdController_MembersInjector.injectAdaptiveConfig(instance, BannerModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory.providesAdaptiveConfiguration$media_lab_ads_release(bannerModule));
    return instance;
  }

  @Override
  public final void inject(MraidHelper mraidHelper) {
    injectMraidHelper(mraidHelper);
  }

  /**
   * Receives a subset of the values AnaAdController gets: the same activity provider, config
   * manager, web view factory, analytics, ad unit and friendly obstructions, plus the ad-unit
   * logger. Each is fetched again here rather than copied from the controller.
   */
  private MraidHelper injectMraidHelper(MraidHelper instance) {
    MraidHelper_MembersInjector.injectAdActivityProvider(instance, SdkModule_ProvideAdActivityProvider$media_lab_ads_releaseFactory.provideAdActivityProvider$media_lab_ads_release(parentComponent.sdkModule));
    MraidHelper_MembersInjector.injectLogger(instance, adUnitLog());
    MraidHelper_MembersInjector.injectAdUnitConfigManager(instance, (AdUnitConfigManager) parentComponent.adUnitConfigManagerProvider.get());
    MraidHelper_MembersInjector.injectAnaWebViewFactory(instance, BannerModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory.provideAnaWebViewFactory$media_lab_ads_release(bannerModule));
    MraidHelper_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    MraidHelper_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(bannerModule));
    MraidHelper_MembersInjector.injectFriendlyObstructions(instance, BannerModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory.provideFriendlyObstructions$media_lab_ads_release(bannerModule));
    return instance;
  }

  @Override
  public final void inject(final AdsVisibilityTracker adsVisibilityTracker) {
    injectAdsVisibilityTracker(adsVisibilityTracker);
  }

  /**
   * Needs only a logger and a handler. The handler comes from the parent's sdkModule, the same
   * source every other helper uses for its handler.
   */
  private AdsVisibilityTracker injectAdsVisibilityTracker(final AdsVisibilityTracker instance) {
    AdsVisibilityTracker_MembersInjector.injectLogger(instance, adUnitLog());
    AdsVisibilityTracker_MembersInjector.injectHandler(instance, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(parentComponent.sdkModule));
    return instance;
  }

  @Override
  public final void inject(final AdsVisibilityTracker.TrackedView trackedView) {
    injectTrackedView(trackedView);
  }

  /**
   * Only the friendly obstructions are set. They come from the same bannerModule call that
   * AnaAdController, MraidHelper, the preloader and the view controller use.
   */
  private AdsVisibilityTracker.TrackedView injectTrackedView(final AdsVisibilityTracker.TrackedView instance) {
    AdsVisibilityTracker_TrackedView_MembersInjector.injectFriendlyObstructions(instance, BannerModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory.provideFriendlyObstructions$media_lab_ads_release(bannerModule));
    return instance;
  }

  @Override
  public final void inject(AdViewPreloader adViewPreloader) {
    injectAdViewPreloader(adViewPreloader);
  }

  /**
   * Sets up the object that loads a banner ahead of display. It receives per-unit name, size,
   * targeting and obstructions, the adViewProvider field, and app-wide analytics, config manager,
   * bid-manager map, height mapper and preferences.
   */
  private AdViewPreloader injectAdViewPreloader(AdViewPreloader instance) {
    AdViewPreloader_MembersInjector.injectAdUnitName(instance, BannerModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(bannerModule));
    AdViewPreloader_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(bannerModule));
    AdViewPreloader_MembersInjector.injectAdSize(instance, BannerModule_ProvideAdSize$media_lab_ads_releaseFactory.provideAdSize$media_lab_ads_release(bannerModule));
    // The preloader gets the ad-unit logger twice: once here as logger and once further down as
    // adUnitLog. Each comes from a separate adUnitLog() call.
    AdViewPreloader_MembersInjector.injectLogger(instance, adUnitLog());
    AdViewPreloader_MembersInjector.injectFriendlyObstructions(instance, BannerModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory.provideFriendlyObstructions$media_lab_ads_release(bannerModule));
    AdViewPreloader_MembersInjector.injectCustomTargeting(instance, BannerModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(bannerModule));
    // Passes the provider field itself, not a view. Changing initialize changes what every later
    // preloader injected here will receive.
    AdViewPreloader_MembersInjector.injectAdViewProvider(instance, adViewProvider);
    AdViewPreloader_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    AdViewPreloader_MembersInjector.injectAdUnitConfigManager(instance, (AdUnitConfigManager) parentComponent.adUnitConfigManagerProvider.get());
    // The bid manager map comes from the parent, while the view controller and loaders get their
    // bid manager from bannerModule.
    AdViewPreloader_MembersInjector.injectBidManagerMap(instance, (AnaBidManagerMap)parentComponent.anaBidManagerMapProvider.get());
    // The adaptive height mapper is obtained from sdkModule at each injection rather than from a
    // parent provider.
    AdViewPreloader_MembersInjector.injectAdaptiveHeightProvider(instance, SdkModule_ProvideAdaptiveHeightMapper$media_lab_ads_releaseFactory.provideAdaptiveHeightMapper$media_lab_ads_release(parentComponent.sdkModule));
    AdViewPreloader_MembersInjector.injectSharedPreferences(instance, (SharedPreferences)parentComponent.sharedPreferencesProvider.get());
    AdViewPreloader_MembersInjector.injectAdUnitLog(instance, adUnitLog());
    return instance;
  }

  @Override
  public final void inject(BrireNoAdViewController brireNoAdViewController) {
    injectBrireNoAdViewController(brireNoAdViewController);
  }

  /**
   * Uses two separate activity sources: the root activity provider from the parent's
   * bindRootActivityProvider and the banner activity provider from sdkModule. Code that needs
   * either activity must read the matching member.
   */
  private BrireNoAdViewController injectBrireNoAdViewController(BrireNoAdViewController instance) {
    BrireNoAdViewController_MembersInjector.injectRootActivityProvider(instance, parentComponent.bindRootActivityProvider());
    BrireNoAdViewController_MembersInjector.injectBannerActivityProvider(instance, SdkModule_ProvideAdActivityProvider$media_lab_ads_releaseFactory.provideAdActivityProvider$media_lab_ads_release(parentComponent.sdkModule));
    BrireNoAdViewController_MembersInjector.injectAdUnitName(instance, BannerModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(bannerModule));
    BrireNoAdViewController_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(bannerModule));
    BrireNoAdViewController_MembersInjector.injectAdSize(instance, BannerModule_ProvideAdSize$media_lab_ads_releaseFactory.provideAdSize$media_lab_ads_release(bannerModule));
    // The preloaders manager comes from a parent provider and is cast because that provider has no
    // type parameter.
    BrireNoAdViewController_MembersInjector.injectAdViewPreloadersManager(instance, (AdViewPreloadersManager)parentComponent.adViewPreloadersManagerProvider.get());
    BrireNoAdViewController_MembersInjector.injectLogger(instance, adUnitLog());
    BrireNoAdViewController_MembersInjector.injectFriendlyObstructions(instance, BannerModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory.provideFriendlyObstructions$media_lab_ads_release(bannerModule));
    BrireNoAdViewController_MembersInjector.injectCustomTargeting(instance, BannerModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(bannerModule));
    BrireNoAdViewController_MembersInjector.injectHandler(instance, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(parentComponent.sdkModule));
    BrireNoAdViewController_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    // Process lifecycle owner from the parent, cast to the androidx LifecycleOwner type that the
    // injector expects.
    BrireNoAdViewController_MembersInjector.injectProcessLifecycleOwner(instance, (LifecycleOwner)parentComponent.processLifecycleOwnerProvider.get());
    BrireNoAdViewController_MembersInjector.injectUtil(instance, (Util)parentComponent.utilProvider.get());
    // Developer data, adaptive config and the refresh-rate delegate are per-unit values, also
    // given to AdView, AdViewController and the loaders through their own module calls.
    BrireNoAdViewController_MembersInjector.injectDeveloperData(instance, BannerModule_ProvideDeveloperData$media_lab_ads_releaseFactory.provideDeveloperData$media_lab_ads_release(bannerModule));
    BrireNoAdViewController_MembersInjector.injectAdaptiveConfig(instance, BannerModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory.providesAdaptiveConfiguration$media_lab_ads_release(bannerModule));
    BrireNoAdViewController_MembersInjector.injectRefreshRateDelegate(instance, BannerModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory.providesRefreshRateDelegate$media_lab_ads_release(bannerModule));
    return instance;
  }

  @Override
  public final void inject(AdView adView) {
    injectAdView(adView);
  }

  /**
   * The AdView's controller comes from bannerModule, not from this component's
   * inject(AdViewController). That method sets members on an existing controller and creates none,
   * so the controller is wired only if inject(AdViewController) is called on it.
   */
  private AdView injectAdView(AdView instance) {
    AdView_MembersInjector.injectAdViewController(instance, BannerModule_ProvideAdViewController$media_lab_ads_releaseFactory.provideAdViewController$media_lab_ads_release(bannerModule));
    AdView_MembersInjector.injectDeveloperData(instance, BannerModule_ProvideDeveloperData$media_lab_ads_releaseFactory.provideDeveloperData$media_lab_ads_release(bannerModule));
    AdView_MembersInjector.injectLogger(instance, adUnitLog());
    return instance;
  }

  @Override
  public final void inject(AdViewController adViewController) {
    injectAdViewController(adViewController);
  }

  /**
   * The first eleven calls set members declared on the shared base controller, through
   * AdBaseController_MembersInjector. The last five set AdViewController's own members. A new base
   * member needs a line in the first group.
   */
  private AdViewController injectAdViewController(AdViewController instance) {
    AdBaseController_MembersInjector.injectAdUnitName(instance, BannerModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(this.bannerModule));
    AdBaseController_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.bannerModule));
    AdBaseController_MembersInjector.injectAnaBidManager(instance, BannerModule_ProvideAnaBidManager$media_lab_ads_releaseFactory.provideAnaBidManager$media_lab_ads_release(this.bannerModule));
    AdBaseController_MembersInjector.injectUtil(instance, (Util)parentComponent.utilProvider.get());
    AdBaseController_MembersInjector.injectCustomTargeting(instance, BannerModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(this.bannerModule));
    // Creates a new AdUnitAnalyticsDelegate, sets its analytics and ad unit, then passes it to
    // bannerModule to produce the ad-unit analytics. A fresh delegate is therefore built on every
    // injection of an AdViewController.
    AdBaseController_MembersInjector.injectAdUnitAnalytics(instance, BannerModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory.provideAdUnitAnalytics$media_lab_ads_release(bannerModule, injectAdUnitAnalyticsDelegate(AdUnitAnalyticsDelegate_Factory.newInstance())));
    AdBaseController_MembersInjector.injectGson(instance, (Gson)gsonProvider.get());
    AdBaseController_MembersInjector.injectAmazonApsWrapper(instance, BannerModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory.provideAmazonApsWrapper$media_lab_ads_release(this.bannerModule));
    AdBaseController_MembersInjector.injectLogger(instance, adUnitLog());
    // Same pattern for impressions: a new ImpressionTrackerDelegate is created, filled by
    // injectImpressionTrackerDelegate, and then wrapped by bannerModule.
    AdBaseController_MembersInjector.injectImpressionTracker(instance, BannerModule_ProvideImpressionTracker$media_lab_ads_releaseFactory.provideImpressionTracker$media_lab_ads_release(bannerModule, injectImpressionTrackerDelegate(ImpressionTrackerDelegate_Factory.newInstance())));
    // Revenue analytics is built by sdkModule from the parent's Analytics, not from bannerModule,
    // so it is not tied to this ad unit's module.
    AdBaseController_MembersInjector.injectRevenueAnalytics(instance, SdkModule_ProvideRevenueAnalytics$media_lab_ads_releaseFactory.provideRevenueAnalytics$media_lab_ads_release(parentComponent.sdkModule, (Analytics) parentComponent.analyticsProvider.get()));
    AdViewController_MembersInjector.injectRootActivityProvider(instance, parentComponent.bindRootActivityProvider());
    AdViewController_MembersInjector.injectUser(instance, (User)parentComponent.userProvider.get());
    AdViewController_MembersInjector.injectAdSize(instance, BannerModule_ProvideAdSize$media_lab_ads_releaseFactory.provideAdSize$media_lab_ads_release(this.bannerModule));
    // The ad loader comes from bannerModule's ad server method, which decides which of the three
    // loader types is returned. Its members are set only through the matching inject overload
    // below.
    AdViewController_MembersInjector.injectAdLoader(instance, BannerModule_ProvideBannerAdServer$media_lab_ads_releaseFactory.provideBannerAdServer$media_lab_ads_release(this.bannerModule));
    AdViewController_MembersInjector.injectDeveloperData(instance, BannerModule_ProvideDeveloperData$media_lab_ads_releaseFactory.provideDeveloperData$media_lab_ads_release(this.bannerModule));
    return instance;
  }

  /**
   * Called only from injectAdViewController, on a delegate created one step earlier. It sets the
   * app-wide analytics and this banner's ad unit.
   */
  private AdUnitAnalyticsDelegate injectAdUnitAnalyticsDelegate(
      AdUnitAnalyticsDelegate instance) {
    AdUnitAnalyticsDelegate_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    AdUnitAnalyticsDelegate_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.bannerModule));
    return instance;
  }

  /**
   * Called only from injectAdViewController. It fills a newly created impression delegate with the
   * API manager and user from the parent, and the ad unit, size and logger for this banner.
   */
  private ImpressionTrackerDelegate injectImpressionTrackerDelegate(
      ImpressionTrackerDelegate instance) {
    ImpressionTrackerDelegate_MembersInjector.injectApiManager(instance, (ApiManager) parentComponent.apiManagerProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectUser(instance, (User)parentComponent.userProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.bannerModule));
    ImpressionTrackerDelegate_MembersInjector.injectAdSize(instance, BannerModule_ProvideAdSize$media_lab_ads_releaseFactory.provideAdSize$media_lab_ads_release(this.bannerModule));
    ImpressionTrackerDelegate_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectLogger(instance, adUnitLog());
    return instance;
  }

  @Override
  public final void inject(AdLoaderDfp adLoaderDfp) {
    injectAdLoaderDfp(adLoaderDfp);
  }

  /**
   * The first seventeen calls set members of the common AdLoader base. That block is identical in
   * the AppLovin and no-ad-server helpers, so a change to a base member must be repeated in all
   * three.
   */
  private AdLoaderDfp injectAdLoaderDfp(AdLoaderDfp instance) {
    AdLoader_MembersInjector.injectUser(instance, (User)parentComponent.userProvider.get());
    AdLoader_MembersInjector.injectRootActivityProvider(instance, parentComponent.bindRootActivityProvider());
    AdLoader_MembersInjector.injectAdUnitName(instance, BannerModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectBidManager(instance, BannerModule_ProvideAnaBidManager$media_lab_ads_releaseFactory.provideAnaBidManager$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAdSize(instance, BannerModule_ProvideAdSize$media_lab_ads_releaseFactory.provideAdSize$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectCustomTargeting(instance, BannerModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAnaAdControllerFactory(instance, BannerModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory.provideAnaAdControllerFactory$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectHandler(instance, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(parentComponent.sdkModule));
    AdLoader_MembersInjector.injectLogger(instance, adUnitLog());
    AdLoader_MembersInjector.injectUtil(instance, (Util)parentComponent.utilProvider.get());
    AdLoader_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    AdLoader_MembersInjector.injectGson(instance, (Gson)gsonProvider.get());
    AdLoader_MembersInjector.injectDeveloperData(instance, BannerModule_ProvideDeveloperData$media_lab_ads_releaseFactory.provideDeveloperData$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAdaptiveConfig(instance, BannerModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory.providesAdaptiveConfiguration$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectRefreshRateDelegate(instance, BannerModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory.providesRefreshRateDelegate$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectTargetingDelegate(instance, BannerModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory.providesTargetingDelegate$media_lab_ads_release(bannerModule));
    // The only DFP-specific member. It is set after the base block and receives the shared factory
    // field, not a view.
    AdLoaderDfp_MembersInjector.injectAdManagerAdViewProvider(instance, adManagerAdViewProvider);
    return instance;
  }

  @Override
  public final void inject(AdLoaderAppLovin adLoaderAppLovin) {
    injectAdLoaderAppLovin(adLoaderAppLovin);
  }

  /**
   * Sets the same seventeen base members as the DFP helper, then four AppLovin-specific ones.
   */
  private AdLoaderAppLovin injectAdLoaderAppLovin(AdLoaderAppLovin instance) {
    AdLoader_MembersInjector.injectUser(instance, (User)parentComponent.userProvider.get());
    AdLoader_MembersInjector.injectRootActivityProvider(instance, parentComponent.bindRootActivityProvider());
    AdLoader_MembersInjector.injectAdUnitName(instance, BannerModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectBidManager(instance, BannerModule_ProvideAnaBidManager$media_lab_ads_releaseFactory.provideAnaBidManager$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAdSize(instance, BannerModule_ProvideAdSize$media_lab_ads_releaseFactory.provideAdSize$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectCustomTargeting(instance, BannerModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAnaAdControllerFactory(instance, BannerModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory.provideAnaAdControllerFactory$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectHandler(instance, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(parentComponent.sdkModule));
    AdLoader_MembersInjector.injectLogger(instance, adUnitLog());
    AdLoader_MembersInjector.injectUtil(instance, (Util)parentComponent.utilProvider.get());
    AdLoader_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    AdLoader_MembersInjector.injectGson(instance, (Gson)gsonProvider.get());
    AdLoader_MembersInjector.injectDeveloperData(instance, BannerModule_ProvideDeveloperData$media_lab_ads_releaseFactory.provideDeveloperData$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAdaptiveConfig(instance, BannerModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory.providesAdaptiveConfiguration$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectRefreshRateDelegate(instance, BannerModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory.providesRefreshRateDelegate$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectTargetingDelegate(instance, BannerModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory.providesTargetingDelegate$media_lab_ads_release(bannerModule));
    // The AppLovin SDK is obtained from sdkModule using a context that is also read from
    // sdkModule. Whether repeated injections share one SDK object depends on SdkModule.
    AdLoaderAppLovin_MembersInjector.injectAppLovinSdk(instance, SdkModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory.provideAppLovinSdk$media_lab_ads_release(parentComponent.sdkModule, SdkModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(parentComponent.sdkModule)));
    AdLoaderAppLovin_MembersInjector.injectAppLovinAdViewProvider(instance, appLovinAdViewProvider);
    // A new ApsUtils is built for each injection from a fresh adUnitLog() result and this banner's
    // ad unit. Loaders therefore do not share one ApsUtils.
    AdLoaderAppLovin_MembersInjector.injectApsUtils(instance, new ApsUtils(adUnitLog(), BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(bannerModule)));
    // Content URLs come from a parent provider and are cast because that provider has no type
    // parameter.
    AdLoaderAppLovin_MembersInjector.injectContentUrls(instance, (ContentUrls)parentComponent.contentUrlsProvider.get());
    return instance;
  }

  @Override
  public final void inject(AdLoaderNoAdServer adLoaderNoAdServer) {
    injectAdLoaderNoAdServer(adLoaderNoAdServer);
  }

  /**
   * Sets only the seventeen common AdLoader members. This loader receives no view provider, SDK or
   * content URLs.
   */
  private AdLoaderNoAdServer injectAdLoaderNoAdServer(AdLoaderNoAdServer instance) {
    AdLoader_MembersInjector.injectUser(instance, (User)parentComponent.userProvider.get());
    AdLoader_MembersInjector.injectRootActivityProvider(instance, parentComponent.bindRootActivityProvider());
    AdLoader_MembersInjector.injectAdUnitName(instance, BannerModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectBidManager(instance, BannerModule_ProvideAnaBidManager$media_lab_ads_releaseFactory.provideAnaBidManager$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAdSize(instance, BannerModule_ProvideAdSize$media_lab_ads_releaseFactory.provideAdSize$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectCustomTargeting(instance, BannerModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAnaAdControllerFactory(instance, BannerModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory.provideAnaAdControllerFactory$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectHandler(instance, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(parentComponent.sdkModule));
    AdLoader_MembersInjector.injectLogger(instance, adUnitLog());
    AdLoader_MembersInjector.injectUtil(instance, (Util)parentComponent.utilProvider.get());
    AdLoader_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    AdLoader_MembersInjector.injectGson(instance, (Gson)gsonProvider.get());
    AdLoader_MembersInjector.injectDeveloperData(instance, BannerModule_ProvideDeveloperData$media_lab_ads_releaseFactory.provideDeveloperData$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectAdaptiveConfig(instance, BannerModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory.providesAdaptiveConfiguration$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectRefreshRateDelegate(instance, BannerModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory.providesRefreshRateDelegate$media_lab_ads_release(bannerModule));
    AdLoader_MembersInjector.injectTargetingDelegate(instance, BannerModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory.providesTargetingDelegate$media_lab_ads_release(bannerModule));
    return instance;
  }

  @Override
  public final void inject(ClickHandler clickHandler) {
    injectClickHandler(clickHandler);
  }

  /**
   * Mixes context, system clock and handler from sdkModule; analytics, util and shared preferences
   * from the parent; and ad unit, adaptive config and size from bannerModule.
   */
  private ClickHandler injectClickHandler(ClickHandler instance) {
    ClickHandler_MembersInjector.injectContext(instance, SdkModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(parentComponent.sdkModule));
    ClickHandler_MembersInjector.injectAdUnit(instance, BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(bannerModule));
    ClickHandler_MembersInjector.injectAnalytics(instance, (Analytics)parentComponent.analyticsProvider.get());
    ClickHandler_MembersInjector.injectUtil(instance, (Util)parentComponent.utilProvider.get());
    ClickHandler_MembersInjector.injectSharedPreferences(instance, (SharedPreferences)parentComponent.sharedPreferencesProvider.get());
    // The clock comes from sdkModule rather than direct system calls, so whatever SdkModule
    // supplies decides the time this handler sees.
    ClickHandler_MembersInjector.injectSystemClock(instance, SdkModule_ProvideSystemClock$media_lab_ads_releaseFactory.provideSystemClock$media_lab_ads_release(parentComponent.sdkModule));
    ClickHandler_MembersInjector.injectAdaptiveConfig(instance, BannerModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory.providesAdaptiveConfiguration$media_lab_ads_release(bannerModule));
    ClickHandler_MembersInjector.injectAdSize(instance, BannerModule_ProvideAdSize$media_lab_ads_releaseFactory.provideAdSize$media_lab_ads_release(bannerModule));
    ClickHandler_MembersInjector.injectHandler(instance, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(parentComponent.sdkModule));
    return instance;
  }
}

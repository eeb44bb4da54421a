/*
 * Wires dependencies into three kinds of objects, a video ads player, a video ad controller and a
 * bid manager, by setting their fields through generated member-injector helpers. Values come from
 * two places: the shared providers and SDK module held by the parent SDK component, and provide
 * methods on the video module given at construction. Helper delegates are built fresh inside an
 * inject call, filled in, then handed to a module method whose result is what gets injected.
 * Besides the two construction arguments, the only state kept is a memoizing Gson provider that
 * the constructor sets up before any inject call can use it.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.ana.AnaBidManagerMap;
import ai.brireno.medialabads2.ana.AnaBidManager_MembersInjector;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate_Factory;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate_MembersInjector;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.base.AdBaseController_MembersInjector;
import ai.brireno.medialabads2.cmp.TcfData;
import ai.brireno.medialabads2.data.DeviceInfo;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.network.ApiManager;
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate;
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate_Factory;
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate_MembersInjector;
import ai.brireno.medialabads2.storage.PropertyRepository;
import ai.brireno.medialabads2.util.GlobalEventContainer;
import ai.brireno.medialabads2.util.Util;
import ai.brireno.medialabads2.video.internal.VideoAdController;
import ai.brireno.medialabads2.video.internal.VideoAdController_MembersInjector;
import ai.brireno.medialabads2.video.internal.VideoAdsPlayer;
import ai.brireno.medialabads2.video.internal.VideoAdsPlayer_MembersInjector;

import com.google.gson.Gson;

import dagger.internal.Provider;
import dagger.internal.SingleCheck;

public final class VideoComponentImpl implements VideoComponent {
  /**
   * Source of ad unit, ad name, size, targeting and similar values; its provide methods are called
   * anew on every use rather than cached here.
   */
  public final VideoModule videoModule;

  /**
   * Parent component whose provider fields supply analytics, API manager, user, device info and
   * other services, and whose SDK module supplies Gson, context, app id and revenue analytics.
   */
  public final SdkComponentImpl sdkComponent;

  /**
   * Null until initialize runs; SingleCheck caches the first Gson built and returns it on later
   * get calls, without locking.
   */
  public Provider<Gson> gsonProvider;

  public VideoComponentImpl(SdkComponentImpl sdkComponent, VideoModule videoModuleParam) {
    this.sdkComponent = sdkComponent;
    this.videoModule = videoModuleParam;
    // Must come after both fields are assigned, because building the Gson provider reads
    // sdkComponent.sdkModule.
    initialize();
  }

  @SuppressWarnings("unchecked")
  public final void initialize() {
    this.gsonProvider =
        SingleCheck.provider(SdkModule_ProvideGson$media_lab_ads_releaseFactory.create(sdkComponent.sdkModule));
  }

  /**
   * Gives the player only an ad-unit analytics object: a new delegate receives the SDK analytics
   * and the module's ad unit, then the module's return value for that delegate is injected.
   */
  @Override
  public final void inject(VideoAdsPlayer videoAdsPlayer) {
    AdUnitAnalyticsDelegate adUnitAnalyticsDelegate = AdUnitAnalyticsDelegate_Factory.newInstance();
    AdUnitAnalyticsDelegate_MembersInjector.injectAnalytics(adUnitAnalyticsDelegate, (Analytics) sdkComponent.analyticsProvider.get());
    AdUnitAnalyticsDelegate_MembersInjector.injectAdUnit(adUnitAnalyticsDelegate, VideoModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(videoModule));
    VideoAdsPlayer_MembersInjector.injectAnalytics(videoAdsPlayer, VideoModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory.provideAdUnitAnalytics$media_lab_ads_release(videoModule, adUnitAnalyticsDelegate));
  }

  @Override
  public final void inject(VideoAdController videoAdController) {
    // Base-controller fields are filled first and the video-only context last, mixing module
    // values with SDK providers; the bid manager is obtained through the module from the shared
    // bid manager map.
    AdBaseController_MembersInjector.injectAdUnitName(videoAdController, VideoModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(videoModule));
    AdBaseController_MembersInjector.injectAdUnit(videoAdController, VideoModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(videoModule));
    AdBaseController_MembersInjector.injectAnaBidManager(videoAdController, VideoModule_ProvideAnaBidManager$media_lab_ads_releaseFactory.provideAnaBidManager$media_lab_ads_release(videoModule, (AnaBidManagerMap) sdkComponent.anaBidManagerMapProvider.get()));
    AdBaseController_MembersInjector.injectUtil(videoAdController, (Util) sdkComponent.provideUtilProvider.get());
    AdBaseController_MembersInjector.injectCustomTargeting(videoAdController, VideoModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(videoModule));
    // Same delegate-building steps as in the player injection, but a separate instance, so a
    // player and a controller never receive the same delegate from this class.
    AdUnitAnalyticsDelegate adUnitAnalyticsDelegate = AdUnitAnalyticsDelegate_Factory.newInstance();
    AdUnitAnalyticsDelegate_MembersInjector.injectAnalytics(adUnitAnalyticsDelegate, (Analytics) sdkComponent.analyticsProvider.get());
    AdUnitAnalyticsDelegate_MembersInjector.injectAdUnit(adUnitAnalyticsDelegate, VideoModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(videoModule));
    AdBaseController_MembersInjector.injectAdUnitAnalytics(videoAdController, VideoModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory.provideAdUnitAnalytics$media_lab_ads_release(videoModule, adUnitAnalyticsDelegate));
    // Reuses the Gson cached by initialize, so controllers injected by this component get the same
    // Gson once it has been built.
    AdBaseController_MembersInjector.injectGson(videoAdController, gsonProvider.get());
    AdBaseController_MembersInjector.injectAmazonApsWrapper(videoAdController, VideoModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory.provideAmazonApsWrapper$media_lab_ads_release(videoModule));
    AdBaseController_MembersInjector.injectLogger(videoAdController, VideoModule_ProvideAdLogger$media_lab_ads_releaseFactory.provideAdLogger$media_lab_ads_release(videoModule, (GlobalEventContainer) sdkComponent.globalEventContainerProvider.get()));
    // A fresh impression tracker delegate gets API manager, user, ad unit, size, analytics and
    // logger before the module turns it into the controller's impression tracker.
    ImpressionTrackerDelegate impressionTrackerDelegate = ImpressionTrackerDelegate_Factory.newInstance();
    ImpressionTrackerDelegate_MembersInjector.injectApiManager(impressionTrackerDelegate, (ApiManager) sdkComponent.apiManagerProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectUser(impressionTrackerDelegate, (User) sdkComponent.userProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectAdUnit(impressionTrackerDelegate, VideoModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(videoModule));
    ImpressionTrackerDelegate_MembersInjector.injectAdSize(impressionTrackerDelegate, VideoModule_ProvideAdSize$media_lab_ads_releaseFactory.provideAdSize$media_lab_ads_release(videoModule));
    ImpressionTrackerDelegate_MembersInjector.injectAnalytics(impressionTrackerDelegate, (Analytics) sdkComponent.analyticsProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectLogger(impressionTrackerDelegate, VideoModule_ProvideAdLogger$media_lab_ads_releaseFactory.provideAdLogger$media_lab_ads_release(videoModule, (GlobalEventContainer) sdkComponent.globalEventContainerProvider.get()));
    AdBaseController_MembersInjector.injectImpressionTracker(videoAdController, VideoModule_ProvideImpressionTracker$media_lab_ads_releaseFactory.provideImpressionTracker$media_lab_ads_release(videoModule, impressionTrackerDelegate));
    // Revenue analytics comes from the SDK module rather than the video module, built around the
    // SDK's analytics.
    AdBaseController_MembersInjector.injectRevenueAnalytics(videoAdController, SdkModule_ProvideRevenueAnalytics$media_lab_ads_releaseFactory.provideRevenueAnalytics$media_lab_ads_release(sdkComponent.sdkModule, (Analytics) sdkComponent.analyticsProvider.get()));
    // Context here comes from the video module, whereas inject(AnaBidManager) takes it from the
    // SDK module.
    VideoAdController_MembersInjector.injectContext(videoAdController, VideoModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(videoModule));
  }

  /**
   * Fills a bid manager only through field setters: context and app id from the SDK module, shared
   * services from SDK providers, and ad unit, logger and the refresh-rate and targeting delegates
   * from the video module; no Gson or delegate objects are built here.
   */
  @Override
  public final void inject(AnaBidManager anaBidManager) {
    AnaBidManager_MembersInjector.injectContext(anaBidManager, SdkModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(sdkComponent.sdkModule));
    AnaBidManager_MembersInjector.injectAppId(anaBidManager, SdkModule_ProvideAppId$media_lab_ads_releaseFactory.provideAppId$media_lab_ads_release(sdkComponent.sdkModule));
    AnaBidManager_MembersInjector.injectApiManager(anaBidManager, (ApiManager) sdkComponent.apiManagerProvider.get());
    AnaBidManager_MembersInjector.injectUser(anaBidManager, (User) sdkComponent.userProvider.get());
    AnaBidManager_MembersInjector.injectDeviceInfo(anaBidManager, (DeviceInfo) sdkComponent.deviceInfoProvider.get());
    AnaBidManager_MembersInjector.injectAdUnit(anaBidManager, VideoModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(videoModule));
    AnaBidManager_MembersInjector.injectLogger(anaBidManager, VideoModule_ProvideAdLogger$media_lab_ads_releaseFactory.provideAdLogger$media_lab_ads_release(videoModule, (GlobalEventContainer) sdkComponent.globalEventContainerProvider.get()));
    AnaBidManager_MembersInjector.injectAnalytics(anaBidManager, (Analytics) sdkComponent.analyticsProvider.get());
    AnaBidManager_MembersInjector.injectPropertyRepository(anaBidManager, (PropertyRepository) sdkComponent.propertyRepositoryProvider.get());
    AnaBidManager_MembersInjector.injectTcfData(anaBidManager, (TcfData) sdkComponent.tcfDataProvider.get());
    AnaBidManager_MembersInjector.injectRefreshRateDelegate(anaBidManager, VideoModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory.providesRefreshRateDelegate$media_lab_ads_release(videoModule));
    AnaBidManager_MembersInjector.injectTargetingDelegate(anaBidManager, VideoModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory.providesTargetingDelegate$media_lab_ads_release(videoModule));
  }
}

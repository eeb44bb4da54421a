/*
 * Fills the fields of interstitial ad objects that were constructed elsewhere. Each inject
 * overload takes one instance and calls the matching MembersInjector static setters, one per
 * field, in a fixed sequence. Values come from two places: the SdkComponentImpl, through its
 * provider fields such as analytics, user, util and interstitialCache and through factories fed
 * with its sdkModule, and the per-unit InterstitialModule, whose factories are called again inside
 * each overload. The constructor stores both sources and then runs initialize(), which has to
 * happen before any overload that reads gsonProvider. Nothing is returned, so callers keep using
 * the instance they passed in.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AdsVisibilityTracker;
import ai.brireno.medialabads2.ana.AdsVisibilityTracker_MembersInjector;
import ai.brireno.medialabads2.ana.AdsVisibilityTracker_TrackedView_MembersInjector;
import ai.brireno.medialabads2.ana.AnaAdController;
import ai.brireno.medialabads2.ana.AnaAdController_MembersInjector;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.ana.AnaBidManager_MembersInjector;
import ai.brireno.medialabads2.ana.mraid.MraidHelper;
import ai.brireno.medialabads2.ana.mraid.MraidHelper_MembersInjector;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate_Factory;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate_MembersInjector;
import ai.brireno.medialabads2.base.AdBaseController_MembersInjector;
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader_MembersInjector;
import ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController;
import ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController_MembersInjector;
import ai.brireno.medialabads2.interstitials.internal.adserver.applovin.InterstitialLoaderAppLovin;
import ai.brireno.medialabads2.interstitials.internal.adserver.applovin.InterstitialLoaderAppLovin_MembersInjector;
import ai.brireno.medialabads2.interstitials.internal.adserver.dfp.InterstitialLoaderDfp;
import ai.brireno.medialabads2.interstitials.internal.adserver.none.InterstitialLoaderNoAdServer;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial_MembersInjector;
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate;
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate_Factory;
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate_MembersInjector;
import ai.brireno.medialabads2.util.ApsUtils;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import com.google.gson.Gson;

import dagger.internal.Provider;
import dagger.internal.SingleCheck;

/**
 * Per-ad-unit Dagger subcomponent for interstitials. It pairs the app-wide SdkComponentImpl
 * with one InterstitialModule, so every object injected here shares that module's ad unit, name
 * and helpers. Singletons come from sdkComponent's providers; everything else is built fresh on
 * each inject call.
 */
public final class InterstitialComponentImpl implements InterstitialComponent {
    /**
     * Set only by initialize(), so it is null until the constructor reaches that call. The
     * BrireNoInterstitialController overload and the three loader overloads call
     * gsonProvider.get() and would throw a NullPointerException if run before then.
     */
    public Provider<Gson> gsonProvider;
    /**
     * Parent component. Its provider fields (apiManager, user, deviceInfo, analytics, util and
     * others) are read with get() at each use rather than copied here. Its sdkModule feeds the
     * SdkModule factories for context, app id, handler and activity provider.
     */
    public final SdkComponentImpl sdkComponent;
    /**
     * Passed to every InterstitialModule factory in this class, so the ad unit, name, targeting
     * and helpers handed to each injected object are all asked of this one module.
     */
    public final InterstitialModule interstitialModule;

    /**
     * Both arguments are stored as given, with no null check. initialize() runs last, so
     * gsonProvider is set by the time the constructor returns.
     */
    public InterstitialComponentImpl(SdkComponentImpl sdkComponent, InterstitialModule interstitialModule) {
        this.sdkComponent = sdkComponent;
        this.interstitialModule = interstitialModule;
        initialize();
    }

    public final void initialize() {
        // SingleCheck wraps the SdkModule Gson factory. The first get() creates the Gson and later
        // calls return the cached value, so creation waits until an inject needs it. The
        // controller and loaders injected through this component then share one Gson.
        this.gsonProvider = SingleCheck.provider(SdkModule_ProvideGson$media_lab_ads_releaseFactory.create(this.sdkComponent.sdkModule));
    }

    /**
     * Calls the module's logger provider with the current value of
     * sdkComponent.globalEventContainer. Nothing here caches the result, so each injected logger
     * field, and each ApsUtils built below, gets whatever that provider returns for its own call.
     */
    public final BrireNoAdUnitLog createAdLogger() {
        return InterstitialModule_ProvideAdLogger$media_lab_ads_releaseFactory.provideAdLogger$media_lab_ads_release(this.interstitialModule, this.sdkComponent.globalEventContainer.get());
    }

    /**
     * Fills a bid manager for this ad unit. Device, user, API, analytics, property and consent
     * data come from the parent component, while the ad unit, logger and the two delegates come
     * from the module.
     */
    @Override
    public final void inject(AnaBidManager anaBidManager) {
        // Context and app id come from SdkModule factory calls made on each inject, not from the
        // parent's provider fields like the services that follow.
        AnaBidManager_MembersInjector.injectContext(anaBidManager, SdkModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(this.sdkComponent.sdkModule));
        AnaBidManager_MembersInjector.injectAppId(anaBidManager, SdkModule_ProvideAppId$media_lab_ads_releaseFactory.provideAppId$media_lab_ads_release(this.sdkComponent.sdkModule));
        AnaBidManager_MembersInjector.injectApiManager(anaBidManager, this.sdkComponent.apiManager.get());
        AnaBidManager_MembersInjector.injectUser(anaBidManager, this.sdkComponent.user.get());
        AnaBidManager_MembersInjector.injectDeviceInfo(anaBidManager, this.sdkComponent.deviceInfo.get());
        // The module's ad unit provider is also what the controller, MRAID helper, loaders and
        // AnaInterstitial receive, so every object filled by this component asks the same module
        // for its ad unit.
        AnaBidManager_MembersInjector.injectAdUnit(anaBidManager, InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule));
        AnaBidManager_MembersInjector.injectLogger(anaBidManager, createAdLogger());
        AnaBidManager_MembersInjector.injectAnalytics(anaBidManager, this.sdkComponent.analytics.get());
        AnaBidManager_MembersInjector.injectPropertyRepository(anaBidManager, this.sdkComponent.propertyRepository.get());
        AnaBidManager_MembersInjector.injectTcfData(anaBidManager, this.sdkComponent.tcfData.get());
        AnaBidManager_MembersInjector.injectRefreshRateDelegate(anaBidManager, InterstitialModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory.providesRefreshRateDelegate$media_lab_ads_release(this.interstitialModule));
        // The targeting delegate comes from the same module provider the three loader overloads
        // use for injectTargetingDelegate.
        AnaBidManager_MembersInjector.injectTargetingDelegate(anaBidManager, InterstitialModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory.providesTargetingDelegate$media_lab_ads_release(this.interstitialModule));
    }

    /**
     * Fills the ad controller that renders ANA creatives. Most of its helpers (web view factory,
     * view container, MRAID helper, visibility tracker, adaptive config) come from the module,
     * while shared services come from the parent.
     */
    @Override
    public final void inject(AnaAdController anaAdController) {
        AnaAdController_MembersInjector.injectAdActivityProvider(anaAdController, SdkModule_ProvideAdActivityProvider$media_lab_ads_releaseFactory.provideAdActivityProvider$media_lab_ads_release(this.sdkComponent.sdkModule));
        AnaAdController_MembersInjector.injectAdUnit(anaAdController, InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule));
        AnaAdController_MembersInjector.injectAdUnitName(anaAdController, InterstitialModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(this.interstitialModule));
        // The OM helper factory takes the parent's analytics as a second argument, so this helper
        // depends on both the module and the app-wide analytics.
        AnaAdController_MembersInjector.injectOmHelper(anaAdController, InterstitialModule_ProvideOmHelper$media_lab_ads_releaseFactory.provideOmHelper$media_lab_ads_release(this.interstitialModule, this.sdkComponent.analytics.get()));
        AnaAdController_MembersInjector.injectFriendlyObstructions(anaAdController, InterstitialModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory.provideFriendlyObstructions$media_lab_ads_release(this.interstitialModule));
        // injectLogging here and injectLogger below each call createAdLogger() separately, so the
        // two fields are filled from two provider calls.
        AnaAdController_MembersInjector.injectLogging(anaAdController, createAdLogger());
        AnaAdController_MembersInjector.injectAdsVisibilityTracker(anaAdController, InterstitialModule_ProvideAdVisibilityTracker$media_lab_ads_releaseFactory.provideAdVisibilityTracker$media_lab_ads_release(this.interstitialModule));
        AnaAdController_MembersInjector.injectAdUnitConfigManager(anaAdController, this.sdkComponent.adUnitConfigManager.get());
        AnaAdController_MembersInjector.injectLogger(anaAdController, createAdLogger());
        AnaAdController_MembersInjector.injectPixelHandler(anaAdController, this.sdkComponent.pixelHandler.get());
        AnaAdController_MembersInjector.injectAnaWebViewFactory(anaAdController, InterstitialModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory.provideAnaWebViewFactory$media_lab_ads_release(this.interstitialModule));
        AnaAdController_MembersInjector.injectAdViewContainer(anaAdController, InterstitialModule_ProvideAnaAdView$media_lab_ads_releaseFactory.provideAnaAdView$media_lab_ads_release(this.interstitialModule));
        AnaAdController_MembersInjector.injectMraidHelper(anaAdController, InterstitialModule_ProvideMraidHelper$media_lab_ads_releaseFactory.provideMraidHelper$media_lab_ads_release(this.interstitialModule));
        AnaAdController_MembersInjector.injectAnalytics(anaAdController, this.sdkComponent.analytics.get());
        AnaAdController_MembersInjector.injectSharedPreferences(anaAdController, this.sdkComponent.sharedPreferences.get());
        // A handler is requested from the SdkModule factory on each call. The visibility tracker,
        // the interstitial controller and all three loaders also take their handler from that
        // factory.
        AnaAdController_MembersInjector.injectHandler(anaAdController, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(this.sdkComponent.sdkModule));
        AnaAdController_MembersInjector.injectAdaptiveConfig(anaAdController, InterstitialModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory.providesAdaptiveConfiguration$media_lab_ads_release(this.interstitialModule));
    }

    /**
     * Gives the MRAID helper the same module sources that AnaAdController uses for activity
     * provider, web view factory, ad unit and friendly obstructions, so both are configured from
     * one ad unit's settings.
     */
    @Override
    public final void inject(MraidHelper mraidHelper) {
        MraidHelper_MembersInjector.injectAdActivityProvider(mraidHelper, SdkModule_ProvideAdActivityProvider$media_lab_ads_releaseFactory.provideAdActivityProvider$media_lab_ads_release(this.sdkComponent.sdkModule));
        MraidHelper_MembersInjector.injectLogger(mraidHelper, createAdLogger());
        MraidHelper_MembersInjector.injectAdUnitConfigManager(mraidHelper, this.sdkComponent.adUnitConfigManager.get());
        MraidHelper_MembersInjector.injectAnaWebViewFactory(mraidHelper, InterstitialModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory.provideAnaWebViewFactory$media_lab_ads_release(this.interstitialModule));
        MraidHelper_MembersInjector.injectAnalytics(mraidHelper, this.sdkComponent.analytics.get());
        MraidHelper_MembersInjector.injectAdUnit(mraidHelper, InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule));
        MraidHelper_MembersInjector.injectFriendlyObstructions(mraidHelper, InterstitialModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory.provideFriendlyObstructions$media_lab_ads_release(this.interstitialModule));
    }

    /**
     * Only two fields are set: a logger from createAdLogger() and a handler from the SdkModule
     * factory.
     */
    @Override
    public final void inject(AdsVisibilityTracker adsVisibilityTracker) {
        AdsVisibilityTracker_MembersInjector.injectLogger(adsVisibilityTracker, createAdLogger());
        AdsVisibilityTracker_MembersInjector.injectHandler(adsVisibilityTracker, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(this.sdkComponent.sdkModule));
    }

    /**
     * Each tracked view receives the module's friendly obstructions, the same source given to
     * AnaAdController and MraidHelper.
     */
    @Override
    public final void inject(AdsVisibilityTracker.TrackedView trackedView) {
        AdsVisibilityTracker_TrackedView_MembersInjector.injectFriendlyObstructions(trackedView, InterstitialModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory.provideFriendlyObstructions$media_lab_ads_release(this.interstitialModule));
    }

    /**
     * Order mirrors the class hierarchy: AdBaseController fields first, then the
     * BrireNoInterstitialController-specific loader, cache, random and handler.
     */
    @Override
    public final void inject(BrireNoInterstitialController brireNoInterstitialController) {
        AdBaseController_MembersInjector.injectAdUnitName(brireNoInterstitialController, InterstitialModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(this.interstitialModule));
        AdBaseController_MembersInjector.injectAdUnit(brireNoInterstitialController, InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule));
        // The bid manager is taken from the module's provider rather than built here. The
        // AnaInterstitial overload asks the same provider.
        AdBaseController_MembersInjector.injectAnaBidManager(brireNoInterstitialController, InterstitialModule_ProvideAnaBidManager$media_lab_ads_releaseFactory.provideAnaBidManager$media_lab_ads_release(this.interstitialModule));
        AdBaseController_MembersInjector.injectUtil(brireNoInterstitialController, this.sdkComponent.util.get());
        AdBaseController_MembersInjector.injectCustomTargeting(brireNoInterstitialController, InterstitialModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(this.interstitialModule));
        // Kept as a local so it can be passed to provideAdUnitAnalytics after the delegate below
        // has been filled.
        InterstitialModule analyticsModule = this.interstitialModule;
        // The analytics delegate is created with newInstance(), and its analytics and ad unit are
        // injected before it is handed to provideAdUnitAnalytics. Reordering these steps would
        // pass the module a delegate whose fields are not yet set.
        AdUnitAnalyticsDelegate analyticsDelegate = AdUnitAnalyticsDelegate_Factory.newInstance();
        AdUnitAnalyticsDelegate_MembersInjector.injectAnalytics(analyticsDelegate, this.sdkComponent.analytics.get());
        AdUnitAnalyticsDelegate_MembersInjector.injectAdUnit(analyticsDelegate, InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule));
        AdBaseController_MembersInjector.injectAdUnitAnalytics(brireNoInterstitialController, InterstitialModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory.provideAdUnitAnalytics$media_lab_ads_release(analyticsModule, analyticsDelegate));
        // Reads the lazily cached Gson, so this line depends on initialize() having run.
        AdBaseController_MembersInjector.injectGson(brireNoInterstitialController, this.gsonProvider.get());
        AdBaseController_MembersInjector.injectAmazonApsWrapper(brireNoInterstitialController, InterstitialModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory.provideAmazonApsWrapper$media_lab_ads_release(this.interstitialModule));
        AdBaseController_MembersInjector.injectLogger(brireNoInterstitialController, createAdLogger());
        InterstitialModule impressionModule = this.interstitialModule;
        // This follows the same build-then-wrap pattern. A new ImpressionTrackerDelegate receives
        // API manager, user, ad unit, ad size, analytics and logger, and only then does
        // provideImpressionTracker wrap it together with impressionModule.
        ImpressionTrackerDelegate impressionDelegate = ImpressionTrackerDelegate_Factory.newInstance();
        ImpressionTrackerDelegate_MembersInjector.injectApiManager(impressionDelegate, this.sdkComponent.apiManager.get());
        ImpressionTrackerDelegate_MembersInjector.injectUser(impressionDelegate, this.sdkComponent.user.get());
        ImpressionTrackerDelegate_MembersInjector.injectAdUnit(impressionDelegate, InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule));
        ImpressionTrackerDelegate_MembersInjector.injectAdSize(impressionDelegate, InterstitialModule_ProvideAdSize$media_lab_ads_releaseFactory.provideAdSize$media_lab_ads_release(this.interstitialModule));
        ImpressionTrackerDelegate_MembersInjector.injectAnalytics(impressionDelegate, this.sdkComponent.analytics.get());
        ImpressionTrackerDelegate_MembersInjector.injectLogger(impressionDelegate, createAdLogger());
        AdBaseController_MembersInjector.injectImpressionTracker(brireNoInterstitialController, InterstitialModule_ProvideImpressionTracker$media_lab_ads_releaseFactory.provideImpressionTracker$media_lab_ads_release(impressionModule, impressionDelegate));
        // Revenue analytics comes from an SdkModule factory given both the parent's sdkModule and
        // its current analytics value.
        SdkComponentImpl component = this.sdkComponent;
        AdBaseController_MembersInjector.injectRevenueAnalytics(brireNoInterstitialController, SdkModule_ProvideRevenueAnalytics$media_lab_ads_releaseFactory.provideRevenueAnalytics$media_lab_ads_release(component.sdkModule, component.analytics.get()));
        // The interstitial-specific fields follow the base ones. The loader comes from the module,
        // the cache from the parent's interstitialCache provider (the same one AnaInterstitial
        // receives), and the random source from the module.
        BrireNoInterstitialController_MembersInjector.injectInterstitialLoader(brireNoInterstitialController, InterstitialModule_ProvideInterstitialLoader$media_lab_ads_releaseFactory.provideInterstitialLoader$media_lab_ads_release(this.interstitialModule));
        BrireNoInterstitialController_MembersInjector.injectAnaInterstitialCache(brireNoInterstitialController, this.sdkComponent.interstitialCache.get());
        BrireNoInterstitialController_MembersInjector.injectRandom(brireNoInterstitialController, InterstitialModule_ProvideRandom$media_lab_ads_releaseFactory.provideRandom$media_lab_ads_release(this.interstitialModule));
        BrireNoInterstitialController_MembersInjector.injectHandler(brireNoInterstitialController, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(this.sdkComponent.sdkModule));
    }

    /**
     * The DFP, no-ad-server and AppLovin overloads set the same eleven InterstitialLoader base
     * fields in the same order. A field added to the base loader has to be injected in all three.
     */
    @Override
    public final void inject(InterstitialLoaderDfp interstitialLoaderDfp) {
        InterstitialLoader_MembersInjector.injectAdUnitName(interstitialLoaderDfp, InterstitialModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectUser(interstitialLoaderDfp, this.sdkComponent.user.get());
        InterstitialLoader_MembersInjector.injectAdUnit(interstitialLoaderDfp, InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectCustomTargeting(interstitialLoaderDfp, InterstitialModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectHandler(interstitialLoaderDfp, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(this.sdkComponent.sdkModule));
        InterstitialLoader_MembersInjector.injectLogger(interstitialLoaderDfp, createAdLogger());
        InterstitialLoader_MembersInjector.injectUtil(interstitialLoaderDfp, this.sdkComponent.util.get());
        InterstitialLoader_MembersInjector.injectAnalytics(interstitialLoaderDfp, this.sdkComponent.analytics.get());
        // Needs gsonProvider to be set already, like the matching lines in the other two loader
        // overloads.
        InterstitialLoader_MembersInjector.injectGson(interstitialLoaderDfp, this.gsonProvider.get());
        // The loader's AnaInterstitial comes from the module provider. It is not built or filled
        // here; filling one happens only when the AnaInterstitial overload is called.
        InterstitialLoader_MembersInjector.injectAnaInterstitial(interstitialLoaderDfp, InterstitialModule_ProvideAnaInterstitial$media_lab_ads_releaseFactory.provideAnaInterstitial$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectTargetingDelegate(interstitialLoaderDfp, InterstitialModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory.providesTargetingDelegate$media_lab_ads_release(this.interstitialModule));
    }

    /**
     * This overload uses the same field sequence and sources as the DFP overload; only the target
     * type differs.
     */
    @Override
    public final void inject(InterstitialLoaderNoAdServer interstitialLoaderNoAdServer) {
        InterstitialLoader_MembersInjector.injectAdUnitName(interstitialLoaderNoAdServer, InterstitialModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectUser(interstitialLoaderNoAdServer, this.sdkComponent.user.get());
        InterstitialLoader_MembersInjector.injectAdUnit(interstitialLoaderNoAdServer, InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectCustomTargeting(interstitialLoaderNoAdServer, InterstitialModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectHandler(interstitialLoaderNoAdServer, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(this.sdkComponent.sdkModule));
        InterstitialLoader_MembersInjector.injectLogger(interstitialLoaderNoAdServer, createAdLogger());
        InterstitialLoader_MembersInjector.injectUtil(interstitialLoaderNoAdServer, this.sdkComponent.util.get());
        InterstitialLoader_MembersInjector.injectAnalytics(interstitialLoaderNoAdServer, this.sdkComponent.analytics.get());
        InterstitialLoader_MembersInjector.injectGson(interstitialLoaderNoAdServer, this.gsonProvider.get());
        InterstitialLoader_MembersInjector.injectAnaInterstitial(interstitialLoaderNoAdServer, InterstitialModule_ProvideAnaInterstitial$media_lab_ads_releaseFactory.provideAnaInterstitial$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectTargetingDelegate(interstitialLoaderNoAdServer, InterstitialModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory.providesTargetingDelegate$media_lab_ads_release(this.interstitialModule));
    }

    /**
     * Sets the eleven base loader fields first, then three fields that exist only on the AppLovin
     * loader.
     */
    @Override
    public final void inject(InterstitialLoaderAppLovin interstitialLoaderAppLovin) {
        InterstitialLoader_MembersInjector.injectAdUnitName(interstitialLoaderAppLovin, InterstitialModule_ProvideAdName$media_lab_ads_releaseFactory.provideAdName$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectUser(interstitialLoaderAppLovin, this.sdkComponent.user.get());
        InterstitialLoader_MembersInjector.injectAdUnit(interstitialLoaderAppLovin, InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectCustomTargeting(interstitialLoaderAppLovin, InterstitialModule_ProvideCustomTargeting$media_lab_ads_releaseFactory.provideCustomTargeting$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectHandler(interstitialLoaderAppLovin, SdkModule_ProvideHandler$media_lab_ads_releaseFactory.provideHandler$media_lab_ads_release(this.sdkComponent.sdkModule));
        InterstitialLoader_MembersInjector.injectLogger(interstitialLoaderAppLovin, createAdLogger());
        InterstitialLoader_MembersInjector.injectUtil(interstitialLoaderAppLovin, this.sdkComponent.util.get());
        InterstitialLoader_MembersInjector.injectAnalytics(interstitialLoaderAppLovin, this.sdkComponent.analytics.get());
        InterstitialLoader_MembersInjector.injectGson(interstitialLoaderAppLovin, this.gsonProvider.get());
        InterstitialLoader_MembersInjector.injectAnaInterstitial(interstitialLoaderAppLovin, InterstitialModule_ProvideAnaInterstitial$media_lab_ads_releaseFactory.provideAnaInterstitial$media_lab_ads_release(this.interstitialModule));
        InterstitialLoader_MembersInjector.injectTargetingDelegate(interstitialLoaderAppLovin, InterstitialModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory.providesTargetingDelegate$media_lab_ads_release(this.interstitialModule));
        // The AppLovin SDK factory receives the parent's sdkModule together with a context from
        // that module's context factory, both obtained on this call.
        InterstitialLoaderAppLovin_MembersInjector.injectAppLovinSdk(interstitialLoaderAppLovin, SdkModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory.provideAppLovinSdk$media_lab_ads_release(this.sdkComponent.sdkModule, SdkModule_ProvideContext$media_lab_ads_releaseFactory.provideContext$media_lab_ads_release(this.sdkComponent.sdkModule)));
        // The interstitial ad provider is a per-unit value taken from the module.
        InterstitialLoaderAppLovin_MembersInjector.injectInterstitialAdProvider(interstitialLoaderAppLovin, InterstitialModule_ProvideInterstitialAdProvider$media_lab_ads_releaseFactory.provideInterstitialAdProvider$media_lab_ads_release(this.interstitialModule));
        // ApsUtils is constructed directly with a fresh createAdLogger() result and the module's
        // ad unit, bypassing any provider. Because of the new, each AppLovin loader injected here
        // gets its own ApsUtils instance.
        InterstitialLoaderAppLovin_MembersInjector.injectApsUtils(interstitialLoaderAppLovin, new ApsUtils(createAdLogger(), InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule)));
    }

    /**
     * Fills the ANA interstitial. It gets a bid manager and a controller factory from the module,
     * plus the parent's cache and util.
     */
    @Override
    public final void inject(AnaInterstitial anaInterstitial) {
        // The root activity provider is obtained by calling
        // sdkComponent.getRootActivityProvider(), a method rather than a provider field.
        AnaInterstitial_MembersInjector.injectRootActivityProvider(anaInterstitial, this.sdkComponent.getRootActivityProvider());
        AnaInterstitial_MembersInjector.injectAdUnit(anaInterstitial, InterstitialModule_ProvideAdUnit$media_lab_ads_releaseFactory.provideAdUnit$media_lab_ads_release(this.interstitialModule));
        AnaInterstitial_MembersInjector.injectLogger(anaInterstitial, createAdLogger());
        AnaInterstitial_MembersInjector.injectAnalytics(anaInterstitial, this.sdkComponent.analytics.get());
        AnaInterstitial_MembersInjector.injectAnaBidManager(anaInterstitial, InterstitialModule_ProvideAnaBidManager$media_lab_ads_releaseFactory.provideAnaBidManager$media_lab_ads_release(this.interstitialModule));
        AnaInterstitial_MembersInjector.injectAnaAdControllerFactory(anaInterstitial, InterstitialModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory.provideAnaAdControllerFactory$media_lab_ads_release(this.interstitialModule));
        // This is the same parent provider that BrireNoInterstitialController uses for its
        // interstitial cache, so both objects take the cache from one source.
        AnaInterstitial_MembersInjector.injectAnaInterstitialCache(anaInterstitial, this.sdkComponent.interstitialCache.get());
        AnaInterstitial_MembersInjector.injectUtil(anaInterstitial, this.sdkComponent.util.get());
    }
}

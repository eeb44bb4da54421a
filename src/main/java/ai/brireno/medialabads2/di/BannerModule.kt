/*
 * Supplies the Dagger bindings for one banner ad, mostly by handing back the per-banner values
 * given to its constructor. No provider method carries a scope, so a method that constructs an
 * object builds a new one on every injection, while constructor-held values and delegates come
 * back as the same object each time. Every binding that needs a Context reads
 * rootActivityProvider.activity when it is resolved, so that provider must hold the intended
 * activity before injection. The ad loader binding picks its implementation from the ad unit's
 * server settings.
 */
package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.ana.AdsVisibilityTracker
import ai.brireno.medialabads2.ana.AnaAdControllerFactory
import ai.brireno.medialabads2.ana.AnaAdView
import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.ana.AnaWebViewFactory
import ai.brireno.medialabads2.ana.mraid.MraidHelper
import ai.brireno.medialabads2.analytics.AdUnitAnalytics
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData
import ai.brireno.medialabads2.banners.internal.AdLoader
import ai.brireno.medialabads2.banners.internal.AdView
import ai.brireno.medialabads2.banners.internal.AdViewController
import ai.brireno.medialabads2.banners.internal.AmazonApsWrapper
import ai.brireno.medialabads2.banners.internal.OmHelper
import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate
import ai.brireno.medialabads2.banners.internal.TargetingDelegate
import ai.brireno.medialabads2.banners.internal.adserver.applovin.AdLoaderAppLovin
import ai.brireno.medialabads2.banners.internal.adserver.dfp.AdLoaderDfp
import ai.brireno.medialabads2.banners.internal.adserver.mopub.MoPubWrapper
import ai.brireno.medialabads2.banners.internal.adserver.none.AdLoaderNoAdServer
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.network.ImpressionTracker
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate
import ai.brireno.medialabads2.util.GlobalEventContainer
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import ai.brireno.medialabads2.util.KeywordHelper
import android.content.Context
import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.mopub.mobileads.MoPubView
import com.google.android.gms.ads.admanager.AdManagerAdView
import dagger.Module
import dagger.Provides
import java.util.UUID
import javax.inject.Named

/**
 * refreshRateDelegate and targetingDelegate default to new instances, so each banner gets its own
 * unless the caller passes shared ones.
 */
@Module
internal class BannerModule constructor(
    private val rootActivityProvider: RootActivityProvider,
    adActivityProvider: AdActivityProvider,
    private val adUnitName: String,
    private val adUnit: AdUnit,
    private val adSize: AdSize,
    private val anaBidManagerMap: AnaBidManagerMap,
    private val friendlyObstructions: ObservableWeakSet<View>,
    private val customTargeting: Map<String, String>,
    private val developerData: BrireNoAdViewDeveloperData,
    private val adaptiveConfig: AdaptiveConfig,
    private val refreshRateDelegate: RefreshRateDelegate = RefreshRateDelegate(),
    private val targetingDelegate: TargetingDelegate = TargetingDelegate(),
) {

    /**
     * The logger is tagged with this banner's ad unit name.
     */
    @Provides
    @JvmName("provideAdLogger\$media_lab_ads_release")
    internal fun provideAdLogger(globalEventContainer: GlobalEventContainer) = BrireNoAdUnitLog(adUnitName, globalEventContainer)

    /**
     * Built against whatever activity the root provider holds at resolution time.
     */
    @Provides
    @JvmName("provideAdManagerAdView\$media_lab_ads_release")
    internal fun provideAdManagerAdView() = AdManagerAdView(rootActivityProvider.activity)

    @Provides
    @JvmName("provideAdView\$media_lab_ads_release")
    internal fun provideAdView() = AdView(rootActivityProvider.activity)

    @Provides
    @JvmName("provideAdViewController\$media_lab_ads_release")
    internal fun provideAdViewController() = AdViewController()

    @Provides
    @JvmName("provideAdVisibilityTracker\$media_lab_ads_release")
    internal fun provideAdVisibilityTracker() = AdsVisibilityTracker()

    @Provides
    @JvmName("provideAmazonApsWrapper\$media_lab_ads_release")
    internal fun provideAmazonApsWrapper() = AmazonApsWrapper()

    @Provides
    @JvmName("provideAnaAdControllerFactory\$media_lab_ads_release")
    internal fun provideAnaAdControllerFactory() = AnaAdControllerFactory()

    @Provides
    @JvmName("provideAnaAdView\$media_lab_ads_release")
    internal fun provideAnaAdView() = AnaAdView(rootActivityProvider.activity)

    /**
     * The bid manager is whatever the shared map returns for this ad unit name.
     */
    @Provides
    @JvmName("provideAnaBidManager\$media_lab_ads_release")
    internal fun provideAnaBidManager() = anaBidManagerMap.getBidManagerByName(adUnitName)

    @Provides
    @JvmName("provideAnaWebViewFactory\$media_lab_ads_release")
    internal fun provideAnaWebViewFactory() = AnaWebViewFactory()

    @Provides
    @JvmName("provideAppLovinAdView\$media_lab_ads_release")
    internal fun provideAppLovinAdView(): MaxAdView {
        // Reads adUnit.adSize, not the module's adSize parameter: MEDIUM_RECTANGLE maps to MREC
        // and every other size falls back to BANNER.
        val format = when (adUnit.adSize) {
            AdSize.MEDIUM_RECTANGLE -> MaxAdFormat.MREC;
            else -> MaxAdFormat.BANNER;
        }
        return MaxAdView(adUnit.adServerId, format, rootActivityProvider.activity)
    }

    @Provides
    @JvmName("provideBannerAdServer\$media_lab_ads_release")
    internal fun provideBannerAdServer(): AdLoader = if (adUnit.adServerId.isBlank()) {
        AdLoaderNoAdServer()
    } else {
        when (AdServer.fromString(adUnit.adServer)) {
            AdServer.APPLOVIN -> AdLoaderAppLovin()
            AdServer.DFP -> AdLoaderDfp()
            AdServer.NONE -> AdLoaderNoAdServer()
        }
    }

    @Provides
    @JvmName("provideMraidHelper\$media_lab_ads_release")
    internal fun provideMraidHelper() = MraidHelper()

    /**
     * OmHelper gets the application context rather than the activity, and it shares the same
     * friendlyObstructions set that provideFriendlyObstructions exposes.
     */
    @Provides
    @JvmName("provideOmHelper\$media_lab_ads_release")
    internal fun provideOmHelper(analytics: Analytics) =
        OmHelper(rootActivityProvider.activity.applicationContext, friendlyObstructions, analytics)

    @Named("ad_unit_name")
    @Provides
    @JvmName("provideAdName\$media_lab_ads_release")
    internal fun provideAdName() = adUnitName

    /**
     * This is the size passed to the module, which may differ from adUnit.adSize used for the
     * AppLovin format.
     */
    @Provides
    @JvmName("provideAdSize\$media_lab_ads_release")
    internal fun provideAdSize() = adSize

    @Provides
    @JvmName("provideAdUnit\$media_lab_ads_release")
    internal fun provideAdUnit() = adUnit

    /**
     * Binds the AdUnitAnalytics interface to the AdUnitAnalyticsDelegate that Dagger constructs.
     */
    @Provides
    @JvmName("provideAdUnitAnalytics\$media_lab_ads_release")
    internal fun provideAdUnitAnalytics(analytics: AdUnitAnalyticsDelegate): AdUnitAnalytics = analytics

    @Provides
    @JvmName("provideCustomTargeting\$media_lab_ads_release")
    internal fun provideCustomTargeting() = customTargeting

    @Provides
    @JvmName("provideDeveloperData\$media_lab_ads_release")
    internal fun provideDeveloperData() = developerData

    @Provides
    @JvmName("provideFriendlyObstructions\$media_lab_ads_release")
    internal fun provideFriendlyObstructions() = friendlyObstructions

    /**
     * Binds the ImpressionTracker interface to the delegate implementation.
     */
    @Provides
    @JvmName("provideImpressionTracker\$media_lab_ads_release")
    internal fun provideImpressionTracker(tracker: ImpressionTrackerDelegate): ImpressionTracker = tracker

    @Provides
    @AdaptiveConfiguration
    @JvmName("providesAdaptiveConfiguration\$media_lab_ads_release")
    internal fun providesAdaptiveConfiguration() = adaptiveConfig

    /**
     * The same delegate is returned on every request, so all injected objects share its state.
     */
    @Provides
    @JvmName("providesRefreshRateDelegate\$media_lab_ads_release")
    internal fun providesRefreshRateDelegate() = refreshRateDelegate

    @Provides
    @JvmName("providesTargetingDelegate\$media_lab_ads_release")
    internal fun providesTargetingDelegate() = targetingDelegate

    /**
     * Identifies this banner's component to the ad server adapters (Dagger.bannerComponentMap).
     */
    private val componentId = UUID.randomUUID().toString()

    /**
     * The id is generated once, when the module is constructed, so every injection in this
     * banner's component sees the same value.
     */
    @Provides
    @Named("component_id")
    @JvmName("provideComponentId\$media_lab_ads_release")
    internal fun provideComponentId() = componentId

    /**
     * Unlike OmHelper's context, this binding is the activity itself.
     */
    @Provides
    @Named("banner_context")
    @JvmName("provideContext\$media_lab_ads_release")
    internal fun provideContext(): Context = rootActivityProvider.activity

    /**
     * The AppLovin SDK instance is looked up with the current root activity as its context.
     */
    @Provides
    @JvmName("provideAppLovinSdk\$media_lab_ads_release")
    internal fun provideAppLovinSdk(): AppLovinSdk = AppLovinSdk.getInstance(rootActivityProvider.activity)

    @Provides
    @JvmName("provideMoPubKeywordHelper\$media_lab_ads_release")
    internal fun provideMoPubKeywordHelper(analytics: Analytics) = KeywordHelper(analytics)

    @Provides
    @JvmName("provideMoPubSdk\$media_lab_ads_release")
    internal fun provideMoPubSdk() = MoPubWrapper()

    /**
     * A new MoPubView is created on each injection, tied to the current root activity.
     */
    @Provides
    @JvmName("provideMoPubView\$media_lab_ads_release")
    internal fun provideMoPubView() = MoPubView(rootActivityProvider.activity)
}

package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.ana.AdsVisibilityTracker
import ai.brireno.medialabads2.ana.AnaAdControllerFactory
import ai.brireno.medialabads2.ana.AnaAdView
import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.ana.AnaWebViewFactory
import ai.brireno.medialabads2.ana.mraid.MraidHelper
import ai.brireno.medialabads2.analytics.AdUnitAnalytics
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.internal.AmazonApsWrapper
import ai.brireno.medialabads2.banners.internal.OmHelper
import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate
import ai.brireno.medialabads2.banners.internal.TargetingDelegate
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader
import ai.brireno.medialabads2.interstitials.internal.adserver.applovin.InterstitialAdProvider
import ai.brireno.medialabads2.interstitials.internal.adserver.applovin.InterstitialLoaderAppLovin
import ai.brireno.medialabads2.interstitials.internal.adserver.dfp.InterstitialLoaderDfp
import ai.brireno.medialabads2.interstitials.internal.adserver.none.InterstitialLoaderNoAdServer
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial
import ai.brireno.medialabads2.network.ImpressionTracker
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate
import ai.brireno.medialabads2.util.GlobalEventContainer
import ai.brireno.medialabads2.util.BrireNoAdUnitLog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

import dagger.Module
import dagger.Provides

import javax.inject.Named

import kotlin.random.Random

/**
 * Per-interstitial Dagger module. Each instance is bound to one ad unit name, so one module is
 * built per interstitial and its values are fixed for that component's lifetime.
 */
@Module
open class InterstitialModule(private val rootActivityProvider: RootActivityProvider,
                              private val adUnitName: String,
                              private val adUnit: AdUnit,
                              private val anaBidManagerMap: AnaBidManagerMap,
                              private val customTargeting : Map<String, String>) {

    @Provides
    @Named("interstitial_context")
    internal fun provideContext() : Context {
        // The application context outlives the current activity, so holding it in interstitial
        // objects does not pin an activity that may be destroyed.
        return rootActivityProvider.activity.applicationContext
    }

    @Provides
    @Named("ad_unit_name")
    internal fun provideAdName() : String {
        return adUnitName
    }

    @Provides
    internal fun provideAdUnit() : AdUnit {
        return adUnit
    }

    @Provides
    internal fun provideCustomTargeting() : Map<String, String> {
        return customTargeting
    }

    @Provides
    internal fun provideAdLogger(globalEventContainer: GlobalEventContainer) : BrireNoAdUnitLog {
        return BrireNoAdUnitLog(adNameForLog = adUnitName, globalEventContainer = globalEventContainer)
    }

    @Provides
    internal fun provideAdUnitAnalytics(analytics: AdUnitAnalyticsDelegate) : AdUnitAnalytics {
        return analytics
    }

    @Provides
    internal fun provideImpressionTracker(tracker: ImpressionTrackerDelegate) : ImpressionTracker {
        return tracker
    }

    @Provides
    internal fun provideAmazonApsWrapper() : AmazonApsWrapper {
        return AmazonApsWrapper()
    }

    @Provides
    internal fun provideAnaBidManager() : AnaBidManager {
        // Bid managers are shared by name through the map, so every interstitial for the same unit
        // name gets the same manager and this flag is set on that shared object.
        val bidManager = anaBidManagerMap.getBidManagerByName(adUnitName)
        // Interstitial auctions run synchronously. Because the manager is shared, this also
        // affects any other holder of it.
        bidManager.synchronousAuctions = true
        return bidManager
    }

    @Provides
    internal fun provideFriendlyObstructions() : ObservableWeakSet<View> {
        // A fresh, empty set on every injection. Unscoped, so two consumers asking for it get
        // different sets.
        return ObservableWeakSet()
    }

    @Provides
    internal fun provideMraidHelper() : MraidHelper {
        return MraidHelper()
    }

    @Provides
    internal fun providesRefreshRateDelegate() : RefreshRateDelegate {
        return RefreshRateDelegate()
    }

    @Provides
    internal fun providesAdaptiveConfiguration(): AdaptiveConfig {
        // Adaptive sizing is turned off for interstitials, so the ratio value of 0 is never used.
        return AdaptiveConfig(enabled = false, 0F)
    }

    @Provides
    internal fun provideAdSize(): AdSize {
        return AdSize.INTERSTITIAL
    }

    @Provides
    internal fun provideRandom(): Random = Random

    @Provides
    internal fun provideInterstitialLoader() : InterstitialLoader {
        // Without an ad server id the interstitial is loaded without an ad server
        val adServerId = adUnit.adServerId
        // A null, empty or blank id (for example "  ") skips the ad server entirely, whatever
        // adUnit.adServer says.
        if (adServerId.isNullOrBlank()) {
            return InterstitialLoaderNoAdServer()
        }
        // The when is exhaustive over AdServer, so adding an enum value will not compile until it
        // gets a branch here.
        return when (AdServer.fromString(adUnit.adServer)) {
            AdServer.DFP -> InterstitialLoaderDfp()
            AdServer.APPLOVIN -> InterstitialLoaderAppLovin()
            AdServer.NONE -> InterstitialLoaderNoAdServer()
        }
    }

    @Provides
    internal fun provideHandler() : Handler = Handler(Looper.getMainLooper())

    @Provides
    internal fun provideOmHelper(analytics: Analytics) : OmHelper {
        // Gets its own empty obstruction set rather than the one from provideFriendlyObstructions,
        // because that provider builds a new set on each call.
        return OmHelper(rootActivityProvider.activity, ObservableWeakSet(), analytics)
    }

    @Provides
    internal fun providesTargetingDelegate() : TargetingDelegate {
        return TargetingDelegate()
    }

    @Provides
    internal fun provideAdVisibilityTracker(): AdsVisibilityTracker {
        return AdsVisibilityTracker()
    }

    @Provides
    internal fun provideInterstitialAdProvider(): InterstitialAdProvider {
        return InterstitialAdProvider(adUnit, rootActivityProvider)
    }

    @Provides
    internal fun provideAnaInterstitial(): AnaInterstitial {
        return AnaInterstitial()
    }

    @Provides
    internal fun provideAnaAdControllerFactory(): AnaAdControllerFactory {
        return AnaAdControllerFactory()
    }

    @Provides
    internal fun provideAnaWebViewFactory(): AnaWebViewFactory {
        return AnaWebViewFactory()
    }

    @Provides
    internal fun provideAnaAdView(): AnaAdView {
        // Built with the current activity, not the application context. If no activity is set,
        // this is the placeholder, and reading it tracks an analytics event.
        return AnaAdView(rootActivityProvider.activity)
    }
}

/*
 * Supplies the per-interstitial bindings for a Dagger subcomponent, all built from one module
 * instance that holds the ad unit, its name, custom targeting, the bid manager map and the root
 * activity provider. Bindings tied to an activity read rootActivityProvider.activity when Dagger
 * calls the provider method, so they get whichever activity is current at that moment, not the one
 * current when the module was created. No method is scoped, so methods that construct objects
 * return a new one for each injection. componentId is generated once per module and returned on
 * every call. The loader choice depends on the ad unit's server id and server name, and the bid
 * manager is looked up by ad unit name and switched to synchronous auctions.
 */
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
import ai.brireno.medialabads2.banners.internal.adserver.mopub.MoPubWrapper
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
import ai.brireno.medialabads2.util.KeywordHelper

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

import com.applovin.sdk.AppLovinSdk
import com.mopub.mobileads.MoPubInterstitial

import dagger.Module
import dagger.Provides

import java.util.UUID
import javax.inject.Named

import kotlin.random.Random

/**
 * Each instance carries one ad unit's data, and SdkComponent.interstitialComponent builds a
 * separate subcomponent from each instance passed to it.
 */
@Module
internal open class InterstitialModule(private val rootActivityProvider: RootActivityProvider,
                              private val adUnitName: String,
                              private val adUnit: AdUnit,
                              private val anaBidManagerMap: AnaBidManagerMap,
                              private val customTargeting : Map<String, String>) {

    @Provides
    @Named("interstitial_context")
    @JvmName("provideContext\$media_lab_ads_release")
    internal fun provideContext() : Context {
        // Returns the application context of whatever activity the provider holds when this is
        // called. Reading the placeholder activity makes RootActivityProvider track an
        // unexpected-state event, if its analytics has been set.
        return rootActivityProvider.activity.applicationContext
    }

    @Provides
    @Named("ad_unit_name")
    @JvmName("provideAdName\$media_lab_ads_release")
    internal fun provideAdName() : String {
        return adUnitName
    }

    @Provides
    @JvmName("provideAdUnit\$media_lab_ads_release")
    internal fun provideAdUnit() : AdUnit {
        return adUnit
    }

    @Provides
    @JvmName("provideCustomTargeting\$media_lab_ads_release")
    internal fun provideCustomTargeting() : Map<String, String> {
        return customTargeting
    }

    @Provides
    @JvmName("provideAdLogger\$media_lab_ads_release")
    internal fun provideAdLogger(globalEventContainer: GlobalEventContainer) : BrireNoAdUnitLog {
        // Each call creates a new logger labelled with this module's ad unit name and writing to
        // the injected GlobalEventContainer.
        return BrireNoAdUnitLog(adNameForLog = adUnitName, globalEventContainer = globalEventContainer)
    }

    @Provides
    @JvmName("provideAdUnitAnalytics\$media_lab_ads_release")
    internal fun provideAdUnitAnalytics(analytics: AdUnitAnalyticsDelegate) : AdUnitAnalytics {
        // Binds the AdUnitAnalytics interface to whatever AdUnitAnalyticsDelegate the graph
        // supplies, so consumers depend only on the interface; ImpressionTracker below follows the
        // same pattern.
        return analytics
    }

    @Provides
    @JvmName("provideImpressionTracker\$media_lab_ads_release")
    internal fun provideImpressionTracker(tracker: ImpressionTrackerDelegate) : ImpressionTracker {
        return tracker
    }

    @Provides
    @JvmName("provideAmazonApsWrapper\$media_lab_ads_release")
    internal fun provideAmazonApsWrapper() : AmazonApsWrapper {
        return AmazonApsWrapper()
    }

    @Provides
    @JvmName("provideAnaBidManager\$media_lab_ads_release")
    internal fun provideAnaBidManager() : AnaBidManager {
        // The lookup is keyed by ad unit name. The synchronous-auction flag is then set on the
        // returned instance on every provision, so any other holder of that same instance sees the
        // flag as well.
        val bidManager = anaBidManagerMap.getBidManagerByName(adUnitName)
        bidManager.synchronousAuctions = true
        return bidManager
    }

    @Provides
    @JvmName("provideFriendlyObstructions\$media_lab_ads_release")
    internal fun provideFriendlyObstructions() : ObservableWeakSet<View> {
        // A new, empty set on every injection, so two injection points in the same component get
        // different sets.
        return ObservableWeakSet()
    }

    @Provides
    @JvmName("provideMraidHelper\$media_lab_ads_release")
    internal fun provideMraidHelper() : MraidHelper {
        return MraidHelper()
    }

    @Provides
    @JvmName("providesRefreshRateDelegate\$media_lab_ads_release")
    internal fun providesRefreshRateDelegate() : RefreshRateDelegate {
        return RefreshRateDelegate()
    }

    @Provides
    @JvmName("providesAdaptiveConfiguration\$media_lab_ads_release")
    internal fun providesAdaptiveConfiguration(): AdaptiveConfig {
        return AdaptiveConfig(false, 0F)
    }

    @Provides
    @JvmName("provideAdSize\$media_lab_ads_release")
    internal fun provideAdSize(): AdSize {
        return AdSize.INTERSTITIAL
    }

    @Provides
    @JvmName("provideRandom\$media_lab_ads_release")
    internal fun provideRandom(): Random = Random

    @Provides
    @JvmName("provideInterstitialLoader\$media_lab_ads_release")
    internal fun provideInterstitialLoader() : InterstitialLoader {
        // Without an ad server id the interstitial is loaded without an ad server
        val adServerId = adUnit.adServerId
        // A null or blank id takes precedence over the adServer field: an ad unit with adServerId
        // " " gets InterstitialLoaderNoAdServer whatever adServer names.
        if (adServerId.isNullOrBlank()) {
            return InterstitialLoaderNoAdServer()
        }
        // The when has no else branch, so it must cover every AdServer constant, and adding a
        // constant stops this from compiling until a branch is added. AdServer.fromString decides
        // what an unknown name maps to.
        return when (AdServer.fromString(adUnit.adServer)) {
            AdServer.DFP -> InterstitialLoaderDfp()
            AdServer.APPLOVIN -> InterstitialLoaderAppLovin()
            AdServer.NONE -> InterstitialLoaderNoAdServer()
        }
    }

    @Provides
    @JvmName("provideHandler\$media_lab_ads_release")
    internal fun provideHandler() : Handler = Handler(Looper.getMainLooper())

    @Provides
    @JvmName("provideOmHelper\$media_lab_ads_release")
    internal fun provideOmHelper(analytics: Analytics) : OmHelper {
        // Built on the activity that is current at provision time, so an OmHelper injected before
        // any activity is set receives the placeholder activity.
        return OmHelper(rootActivityProvider.activity, ObservableWeakSet(), analytics)
    }

    @Provides
    @JvmName("providesTargetingDelegate\$media_lab_ads_release")
    internal fun providesTargetingDelegate() : TargetingDelegate {
        return TargetingDelegate()
    }

    @Provides
    @JvmName("provideAdVisibilityTracker\$media_lab_ads_release")
    internal fun provideAdVisibilityTracker(): AdsVisibilityTracker {
        return AdsVisibilityTracker()
    }

    @Provides
    @JvmName("provideInterstitialAdProvider\$media_lab_ads_release")
    internal fun provideInterstitialAdProvider(): InterstitialAdProvider {
        return InterstitialAdProvider(adUnit, rootActivityProvider)
    }

    @Provides
    @JvmName("provideAnaInterstitial\$media_lab_ads_release")
    internal fun provideAnaInterstitial(): AnaInterstitial {
        return AnaInterstitial()
    }

    @Provides
    @JvmName("provideAnaAdControllerFactory\$media_lab_ads_release")
    internal fun provideAnaAdControllerFactory(): AnaAdControllerFactory {
        return AnaAdControllerFactory()
    }

    @Provides
    @JvmName("provideAnaWebViewFactory\$media_lab_ads_release")
    internal fun provideAnaWebViewFactory(): AnaWebViewFactory {
        return AnaWebViewFactory()
    }

    @Provides
    @JvmName("provideAnaAdView\$media_lab_ads_release")
    internal fun provideAnaAdView(): AnaAdView {
        // A new view per injection, built on the activity current at that moment.
        return AnaAdView(rootActivityProvider.activity)
    }

    /**
     * Identifies this interstitial's component to the ad server adapters
     * (Dagger.interstitialComponentMap).
     */
    private val componentId = UUID.randomUUID().toString()

    /**
     * Returns the id generated once when this module was constructed. All injections within one
     * interstitial's component therefore agree on it, while each new InterstitialModule gets a
     * fresh random UUID string.
     */
    @Provides
    @Named("component_id")
    @JvmName("provideComponentId\$media_lab_ads_release")
    internal fun provideComponentId() = componentId

    @Provides
    @JvmName("provideActivity\$media_lab_ads_release")
    internal fun provideActivity(): Activity = rootActivityProvider.activity

    @Provides
    @JvmName("provideAppLovinSdk\$media_lab_ads_release")
    internal fun provideAppLovinSdk(): AppLovinSdk = AppLovinSdk.getInstance(rootActivityProvider.activity)

    @Provides
    @JvmName("provideMoPubKeywordHelper\$media_lab_ads_release")
    internal fun provideMoPubKeywordHelper(analytics: Analytics) = KeywordHelper(analytics)

    @Provides
    @JvmName("provideMoPubSdk\$media_lab_ads_release")
    internal fun provideMoPubSdk() = MoPubWrapper()

    @Provides
    @JvmName("provideMoPubInterstitial\$media_lab_ads_release")
    internal fun provideMoPubInterstitial() = MoPubInterstitial(rootActivityProvider.activity, adUnit.adServerId)
}

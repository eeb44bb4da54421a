/*
 * Supplies per-video-ad bindings for a VideoComponent from one module instance holding the ad
 * unit, its name, custom targeting and the root activity provider. Unlike InterstitialModule, its
 * context binding is the current activity itself, and the bid manager map comes from the parent
 * graph instead of the constructor. No method is scoped, so each injection repeats the provider
 * call.
 */
package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.analytics.AdUnitAnalytics
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate
import ai.brireno.medialabads2.banners.internal.AmazonApsWrapper
import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate
import ai.brireno.medialabads2.banners.internal.TargetingDelegate
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.network.ImpressionTracker
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate
import ai.brireno.medialabads2.util.GlobalEventContainer
import ai.brireno.medialabads2.util.BrireNoAdUnitLog

import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Named

/**
 * customTargeting defaults to a new empty map when omitted, so the targeting binding is never
 * null.
 */
@Module
open class VideoModule(private val rootActivityProvider: RootActivityProvider,
                       private val adUnit: AdUnit,
                       private val adUnitName: String,
                       private val customTargeting: Map<String, String> = LinkedHashMap()) {

    @Provides
    @Named("video_context")
    @JvmName("provideContext\$media_lab_ads_release")
    internal fun provideContext() : Context {
        // Returns the activity itself, read at provision time, not its application context. If no
        // activity has been set, this is the placeholder, and the read is reported by
        // RootActivityProvider.
        return rootActivityProvider.activity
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
        // A new logger per injection, labelled with this video ad unit's name.
        return BrireNoAdUnitLog(adNameForLog = adUnitName, globalEventContainer = globalEventContainer)
    }

    @Provides
    @JvmName("provideAdUnitAnalytics\$media_lab_ads_release")
    internal fun provideAdUnitAnalytics(analytics: AdUnitAnalyticsDelegate) : AdUnitAnalytics {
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
    internal fun provideAnaBidManager(anaBidManagerMap: AnaBidManagerMap) : AnaBidManager {
        // anaBidManagerMap comes from SdkModule's singleton binding. The manager found by ad unit
        // name has synchronousAuctions set to true on every provision, which every other holder of
        // that instance also sees.
        val bidManager = anaBidManagerMap.getBidManagerByName(adUnitName)
        bidManager.synchronousAuctions = true
        return bidManager
    }


    @Provides
    @JvmName("providesRefreshRateDelegate\$media_lab_ads_release")
    internal fun providesRefreshRateDelegate() : RefreshRateDelegate {
        return RefreshRateDelegate()
    }

    @Provides
    @JvmName("providesTargetingDelegate\$media_lab_ads_release")
    internal fun providesTargetingDelegate() : TargetingDelegate {
        return TargetingDelegate()
    }

    @Provides
    @JvmName("provideAdSize\$media_lab_ads_release")
    internal fun provideAdSize(): AdSize {
        // Fixes this subcomponent's unqualified AdSize binding to VIDEO, as InterstitialModule
        // fixes its binding to INTERSTITIAL.
        return AdSize.VIDEO
    }

}

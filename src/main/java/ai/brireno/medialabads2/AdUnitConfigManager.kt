/*
 * Builds one dependency-injection subcomponent per configured ad unit and hands components out by
 * ad-unit name. processAdUnits replaces the unit map and creates a banner, interstitial or video
 * component for each entry. It then runs callbacks that getComponentForAdUnit queued before any
 * map existed, and finally starts banner preloads. Lookups made after processing are answered at
 * once. destroy returns the manager to the waiting state, so later lookups queue again. Every path
 * that touches the maps is synchronized on the instance, so queueing and flushing cannot
 * interleave.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData
import ai.brireno.medialabads2.banners.internal.AdViewPreloadersManager
import ai.brireno.medialabads2.banners.internal.AdaptiveHeightProvider
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.ImpressionType
import ai.brireno.medialabads2.di.AdActivityProvider
import ai.brireno.medialabads2.di.AdSubComponent
import ai.brireno.medialabads2.di.AdaptiveConfig
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.di.BannerModule
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.di.InterstitialModule
import ai.brireno.medialabads2.di.RootActivityProvider
import ai.brireno.medialabads2.di.VideoModule
import ai.brireno.medialabads2.util.BrireNoLog
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal open class AdUnitConfigManager(
    private val anaBidManagerMap: AnaBidManagerMap,
    private val adaptiveHeightProvider: AdaptiveHeightProvider,
    private val adViewPreloadersManager: AdViewPreloadersManager
) {

    /**
     * A null map means nothing has been processed yet, or destroy ran; lookups queue while it is
     * null.
     */
    private var adSubComponents: LinkedHashMap<String, AdSubComponent?>? =  null
    private var adUnits: Map<String, AdUnit>? = null
    /**
     * Callbacks waiting for the first processed map, grouped by ad-unit name in request order.
     */
    private val pendingListeners = LinkedHashMap<String, MutableList<(AdSubComponent?) -> Unit>>()

    @Synchronized
    internal open fun processAdUnits(
        rootActivityProvider: RootActivityProvider,
        adActivityProvider: AdActivityProvider,
        adUnits: Map<String, AdUnit>?
    ) {
        BrireNoLog.v("AdUnitConfigManager", "processAdUnits: ")
        // A null map only logs; the earlier state and any queued callbacks stay as they were.
        if (adUnits != null) {
            this.adUnits = adUnits
            // Each call rebuilds every component from scratch and drops those from an earlier
            // call.
            adSubComponents = LinkedHashMap()
            adUnits.forEach { (key, adUnit) ->
                createComponent(rootActivityProvider, adActivityProvider, key, adUnit)
            }
            // Runs after all components exist, so a waiting callback sees the final entry for its
            // name.
            callListeners()
            adUnits.forEach { (name, adUnit) ->
                BrireNoLog.v("AdUnitConfigManager", "Ad unit - $name:")
                BrireNoLog.v("AdUnitConfigManager", adUnit?.toString() ?: "null")
            }
            preloadBanners()
        } else {
            BrireNoLog.e("AdUnitConfigManager", "No ad units received")
        }
    }

    private fun createComponent(
        rootActivityProvider: RootActivityProvider,
        adActivityProvider: AdActivityProvider,
        key: String,
        adUnit: AdUnit?
    ) {
        // A null unit or an unlisted impression type yields a null component. The key is still
        // stored, so lookups get null instead of waiting.
        val component = when (adUnit?.impressionType) {
            ImpressionType.BANNER -> {
                Dagger.sdkComponent.bannerComponent(
                    BannerModule(
                        rootActivityProvider,
                        adActivityProvider,
                        key,
                        adUnit,
                        adUnit.adSize,
                        anaBidManagerMap,
                        ObservableWeakSet(),
                        mutableMapOf(),
                        BrireNoAdViewDeveloperData(),
                        AdaptiveConfig(
                            false,
                            adaptiveHeightProvider.getHeightDp(rootActivityProvider.activity)
                        )
                    )
                )
            }
            ImpressionType.INTERSTITIAL -> {
                Dagger.sdkComponent.interstitialComponent(
                    InterstitialModule(
                        rootActivityProvider,
                        key,
                        adUnit,
                        anaBidManagerMap,
                        mutableMapOf()
                    )
                )
            }
            ImpressionType.VIDEO -> {
                Dagger.sdkComponent.videoComponent(
                    VideoModule(
                        rootActivityProvider,
                        adUnit,
                        key
                    )
                )
            }
            else -> null
        }
        BrireNoLog.v("AdUnitConfigManager", "createComponent - ${key}, ${adUnit?.impressionType}, $component")
        adSubComponents?.put(key, component)
    }

    private fun preloadBanners() {
        adUnits?.forEach { (name, adUnit) ->
            val component = adSubComponents?.get(name)
            // For example, a banner unit with preloadCount 0 is skipped, as is a unit whose
            // component is not a BannerComponent.
            if(adUnit?.impressionType == ImpressionType.BANNER
                && component is BannerComponent
                && adUnit.preloadCount > 0) {
                BrireNoLog.v("AdUnitConfigManager", "Preloading ad unit - $name")
                adViewPreloadersManager
                    .getLoaderForAdUnit(name, component, adUnit.preloadCount)
                    .preloadAds()
            }
        }
    }

    @Synchronized
    internal fun getComponentForAdUnit(adUnitName: String, callback: (AdSubComponent?) -> Unit) {
        // The callback runs synchronously on the caller's thread while the lock is held; a name
        // not in the config yields null.
        adSubComponents?.let {
            BrireNoLog.v("AdUnitConfigManager", "getAdUnitByName - $adUnitName: returning immediately")
            callback(it[adUnitName])
        } ?: run {
            BrireNoLog.v("AdUnitConfigManager", "getAdUnitByName - $adUnitName: waiting")
            // Several callbacks for one name are kept and later run in the order they were added.
            pendingListeners.getOrPut(adUnitName) { mutableListOf() }.add(callback)
        }
    }

    @Synchronized
    private fun callListeners() {
        BrireNoLog.v("AdUnitConfigManager", "callListeners")
        adSubComponents?.let { components ->
            pendingListeners.forEach { (name, listeners) ->
                listeners.forEach {
                    // A name that was requested but is absent from the new config receives null.
                    it(components[name])
                }
                listeners.clear()
            }
            pendingListeners.clear()
        }
    }

    @Synchronized
    internal fun destroy() {
        BrireNoLog.v("AdUnitConfigManager", "destroy")
        // After this, getComponentForAdUnit queues callbacks again until the next processAdUnits.
        adUnits = null
        adSubComponents?.clear()
        adSubComponents = null
        pendingListeners.clear()
    }

    // Used in tests
    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun getAdUnitMap() : Map<String, AdUnit>? {
        // Returns copies, so tests cannot change the internal maps.
        return adUnits?.toMap()
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun getAdComponentMap() : Map<String, AdSubComponent?>? {
        return adSubComponents?.toMap()
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun getAdComponentListeners() : Map<String, List<(AdSubComponent?) -> Unit>> {
        return pendingListeners.toMap()
    }

    internal var baseUrl: String? = null
        set(value) {
            // The literal text "null" is stored as a real null, so both read the same to callers.
            field = if (value == "null") null else value
        }

    internal var acceptThirdPartyCookies: Boolean = true

    companion object
}

package ai.brireno.medialabads2.banners.internal

import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.util.BrireNoLog
import androidx.annotation.RestrictTo

/**
 * Keeps one [AdViewPreloader] per ad unit name.
 */
class AdViewPreloadersManager {

    companion object {
    }

    /**
     * Contains all created loaders by ad unit name as a key
     */
    private val loaders = mutableMapOf<String, AdViewPreloader>()

    /**
     * Destroys all loaders together with their [AdView]s and forgets them
     */
    internal fun destroy() {
        BrireNoLog.v("AdViewPreloadersManager", "destroy")
        // The map is locked so that two threads asking for the same name cannot each create a
        // preloader.
        synchronized(loaders) {
            loaders.forEach { it.value.destroy() }
            loaders.clear()
        }
    }

    /**
     * Use this method to access preloader cache
     * @param adUnitName name of the ad unit
     * @param bannerComponent an instance of [BannerComponent][ai.brireno.medialabads2.di.BannerComponent]
     * @param cacheSize size of cache. Preloader won't try to prefetch more than that
     * @return [AdViewPreloader] instance
     */
    internal fun getLoaderForAdUnit(
        adUnitName: String,
        bannerComponent: BannerComponent,
        cacheSize: Int = AdViewPreloader.DEFAULT_PRELOAD_COUNT
    ): AdViewPreloader =
        synchronized(loaders) {
            // The cacheSize from the first request for a name is used from then on, and later
            // sizes are ignored.
            loaders[adUnitName] ?: AdViewPreloader(bannerComponent, cacheSize).also { loaders[adUnitName] = it }
        }.also {
            BrireNoLog.v("AdViewPreloadersManager", "getLoaderForAdUnit - $adUnitName -> $it")
        }

    /**
     * This returns a copy, so tests cannot change the live map.
     */
    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun getLoaderMapForTests(): Map<String, AdViewPreloader> = loaders.toMap()
}

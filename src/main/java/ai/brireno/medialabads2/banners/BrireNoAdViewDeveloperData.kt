package ai.brireno.medialabads2.banners

import ai.brireno.medialabads2.analytics.AdRevenueInfo

/**
 * This class would store everything about each attempt to load the BrireNoAdView.
 */
class BrireNoAdViewDeveloperData {

    class AdViewDeveloperData {

        /**
         * -1 marks that no request duration has been recorded yet; reset() restores this sentinel.
         */
        internal var adRequestDurationMillis: Long = -1

        internal var errorCode: Int = 0

        internal var adSource: String? = null

        internal var anaBidId: String? = null

        internal var adRevenueInfo: AdRevenueInfo? = null

        /**
         * Returns every field to its initial value so the same instance can be reused for the next
         * load attempt.
         */
        internal fun reset() {
            errorCode = 0
            adRequestDurationMillis = -1
            adSource = null
            anaBidId = null
            adRevenueInfo = null
        }
    }

    /**
     * Values of [AdViewDeveloperData.adSource] set by the SDK's own renderers.
     */
    object AdSource {
        const val ANA = "ANA"
    }

    internal var nextRefreshUpTimeMillis: Long? = null

    /**
     * Entries are created lazily by getDevData and only removed all at once by destroy().
     */
    private val devDataById = mutableMapOf<String, AdViewDeveloperData>()

    internal fun destroy() {
        devDataById.clear()
    }

    /**
     * Returns the data stored for the given id, creating and storing an empty entry if there is none yet
     */
    internal fun getDevData(id: String): AdViewDeveloperData = devDataById[id] ?: AdViewDeveloperData().also {
        // Storing the new entry means later calls with the same id return and mutate this same
        // instance.
        devDataById[id] = it
    }
}

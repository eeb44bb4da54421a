/*
 * Turns each revenue report into an "ad_revenue" event through Analytics.track, packing the
 * revenue info fields into its general property slots. It then passes the same info to the revenue
 * listener on BrireNoAds, if one is set.
 */
package ai.brireno.medialabads2.analytics

import ai.brireno.medialabads2.BrireNoAds

class RevenueAnalyticsDelegate(private val analytics: Analytics): RevenueAnalytics {
    override fun reportRevenue(info: AdRevenueInfo, adRequestId: String) {
        analytics.track("ad_revenue",
            cohort = info.adUnit,
            extra2 = adRequestId,
            objectType = with(AdRevenueInfo.Constants) { info.adPlatform.dataMetricalType() },
            objectId = info.adFormat,
            domain = info.adSource,
            placementId = info.adPlacementId,
            revenue = info.value
        )
        BrireNoAds.instance.adRevenueListener?.onRevenue(info)
    }
}

/*
 * Contract for reporting an ad's revenue together with its request id.
 */
package ai.brireno.medialabads2.analytics

interface RevenueAnalytics {
    fun reportRevenue(info: AdRevenueInfo, adRequestId: String)
}

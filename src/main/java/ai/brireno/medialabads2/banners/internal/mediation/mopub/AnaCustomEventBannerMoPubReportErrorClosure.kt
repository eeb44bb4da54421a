/*
 * Binds a mutable property reference to the analytics field of one AnaCustomEventBannerMoPub
 * instance; get and set cast the stored receiver back to that class.
 */
package ai.brireno.medialabads2.banners.internal.mediation.mopub

import ai.brireno.medialabads2.analytics.Analytics

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Property reference to AnaCustomEventBannerMoPub.analytics
internal class AnaCustomEventBannerMoPubReportErrorClosure(pub: AnaCustomEventBannerMoPub) : MutablePropertyReference0Impl(
    pub, AnaCustomEventBannerMoPub::class.java, "analytics",
    "getAnalytics\$media_lab_ads_debugTest()Lai/brireno/medialabads2/analytics/Analytics;", 0
) {
    override fun get(): Any? {
        return (receiver as AnaCustomEventBannerMoPub).analytics
    }

    /**
     * The cast to Analytics means a null or wrongly typed value throws; once a value is set, the
     * isInitialized check in reportError passes.
     */
    override fun set(value: Any?) {
        (receiver as AnaCustomEventBannerMoPub).analytics = value as Analytics
    }
}

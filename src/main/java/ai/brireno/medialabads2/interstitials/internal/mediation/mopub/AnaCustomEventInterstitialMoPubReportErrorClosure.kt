/*
 * Mutable property reference bound to one AnaCustomEventInterstitialMoPub instance that reads and
 * writes its analytics field through get and set.
 */
package ai.brireno.medialabads2.interstitials.internal.mediation.mopub

import ai.brireno.medialabads2.analytics.Analytics

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to the analytics property of an AnaCustomEventInterstitialMoPub
internal class AnaCustomEventInterstitialMoPubReportErrorClosure(receiver: AnaCustomEventInterstitialMoPub) : MutablePropertyReference0Impl(
    receiver, AnaCustomEventInterstitialMoPub::class.java, "analytics", "getAnalytics\$media_lab_ads_debugTest()Lai/brireno/medialabads2/analytics/Analytics;", 0) {
    override fun `get`(): Any? {
        // Throws if analytics has not been injected yet; reportError avoids this by checking
        // isInitialized first.
        return (receiver as AnaCustomEventInterstitialMoPub).analytics
    }

    /**
     * The value is cast to Analytics, so passing null or any other type throws.
     */
    override fun `set`(value: Any?) {
        (receiver as AnaCustomEventInterstitialMoPub).analytics = value as Analytics
    }
}

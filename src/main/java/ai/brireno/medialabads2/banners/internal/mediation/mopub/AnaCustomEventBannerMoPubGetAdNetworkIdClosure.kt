/*
 * Binds a mutable property reference to the adUnit field of one AnaCustomEventBannerMoPub
 * instance, so code can read or write it; get and set cast the stored receiver back to that class.
 */
package ai.brireno.medialabads2.banners.internal.mediation.mopub

import ai.brireno.medialabads2.data.AdUnit

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Property reference to AnaCustomEventBannerMoPub.adUnit
internal class AnaCustomEventBannerMoPubGetAdNetworkIdClosure(pub: AnaCustomEventBannerMoPub) : MutablePropertyReference0Impl(
    pub, AnaCustomEventBannerMoPub::class.java, "adUnit",
    "getAdUnit\$media_lab_ads_debugTest()Lai/brireno/medialabads2/data/AdUnit;", 0
) {
    override fun get(): Any? {
        return (receiver as AnaCustomEventBannerMoPub).adUnit
    }

    /**
     * The cast to AdUnit means a null or wrongly typed value throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as AnaCustomEventBannerMoPub).adUnit = value as AdUnit
    }
}

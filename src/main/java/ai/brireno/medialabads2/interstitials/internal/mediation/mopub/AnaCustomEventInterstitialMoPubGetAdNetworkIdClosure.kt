/*
 * Mutable property reference bound to one AnaCustomEventInterstitialMoPub instance that reads and
 * writes its adUnit field through get and set.
 */
package ai.brireno.medialabads2.interstitials.internal.mediation.mopub

import ai.brireno.medialabads2.data.AdUnit

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to the adUnit property of an AnaCustomEventInterstitialMoPub
internal class AnaCustomEventInterstitialMoPubGetAdNetworkIdClosure(receiver: AnaCustomEventInterstitialMoPub) : MutablePropertyReference0Impl(
    receiver, AnaCustomEventInterstitialMoPub::class.java, "adUnit", "getAdUnit\$media_lab_ads_debugTest()Lai/brireno/medialabads2/data/AdUnit;", 0) {
    override fun `get`(): Any? {
        // Throws if adUnit has not been injected yet, unlike getAdNetworkId, which checks
        // isInitialized first.
        return (receiver as AnaCustomEventInterstitialMoPub).adUnit
    }

    /**
     * The value is cast to AdUnit, so passing null or another type throws.
     */
    override fun `set`(value: Any?) {
        (receiver as AnaCustomEventInterstitialMoPub).adUnit = value as AdUnit
    }
}

/*
 * Adapts a MoPub BaseAd interstitial to AnaCustomEventInterstitialMoPub, forwarding load, show and
 * invalidate along with the base class's listeners. load must run first: until then show and
 * onInvalidate do nothing and the network id is "".
 */
package com.mopub.mobileads

import ai.brireno.medialabads2.interstitials.internal.adserver.mopub.AnaCustomEventInterstitialMoPub
import android.app.Activity
import android.content.Context
import com.mopub.common.LifecycleListener

class AnaCustomEventInterstitial: BaseAd() {

    private var moPubInterstitial: AnaCustomEventInterstitialMoPub? = null

    override fun checkAndInitializeSdk(launcherActivity: Activity, adData: AdData): Boolean {
        return false
    }

    override fun load(context: Context, adData: AdData) {
        // Each load replaces any earlier delegate with a new one.
        moPubInterstitial = AnaCustomEventInterstitialMoPub()
        moPubInterstitial?.load(context, adData, mLoadListener)
    }

    override fun onInvalidate() {
        moPubInterstitial?.onInvalidate()
    }

    override fun show() {
        moPubInterstitial?.show(mInteractionListener)
    }

    override fun getLifecycleListener(): LifecycleListener? {
        return null
    }

    override fun getAdNetworkId(): String {
        return moPubInterstitial?.adNetworkId ?: ""
    }
}

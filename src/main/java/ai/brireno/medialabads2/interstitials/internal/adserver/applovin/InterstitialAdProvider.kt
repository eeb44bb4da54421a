/*
 * Supplies a new AppLovin MaxInterstitialAd each time get is called, built from the ad unit's
 * adServerId and the current root activity, for dependency injection.
 */
package ai.brireno.medialabads2.interstitials.internal.adserver.applovin

import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.di.RootActivityProvider
import com.applovin.mediation.ads.MaxInterstitialAd
import javax.inject.Inject
import javax.inject.Provider

internal class InterstitialAdProvider @Inject constructor(
        private val adUnit: AdUnit,
        private val rootActivityProvider: RootActivityProvider
) :
        Provider<MaxInterstitialAd> {
    override fun get(): MaxInterstitialAd {
        return MaxInterstitialAd(adUnit.adServerId, rootActivityProvider.activity)
    }
}

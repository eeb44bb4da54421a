/*
 * Builds an interstitial DTBAdSize from the given string, creating a new instance on each call.
 */
package app.ads.internal

import com.amazon.device.ads.DTBAdSize

internal object InterstitialAdSizeFactory : (String) -> DTBAdSize.DTBInterstitialAdSize {
    override fun invoke(api: String) = com.amazon.device.ads.DTBAdSize.DTBInterstitialAdSize(api)
}

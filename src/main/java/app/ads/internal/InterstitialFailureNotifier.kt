/*
 * Forwards a load failure code to the interstitial controller's listener when invoked with that
 * code.
 */
package app.ads.internal

import ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController

internal class InterstitialFailureNotifier(
    private val controller: BrireNoInterstitialController
) : (Int) -> Unit {
    override fun invoke(code: Int) = controller.listener.onLoadFailed(code)
}

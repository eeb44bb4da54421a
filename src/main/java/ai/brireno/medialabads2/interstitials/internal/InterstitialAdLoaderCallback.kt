/*
 * Runs the loader with the controller's request id, bids, bid error and location, but only while
 * the controller is LOADING; otherwise it logs and skips.
 */
package ai.brireno.medialabads2.interstitials.internal

class InterstitialAdLoaderCallback(
  private val controller: BrireNoInterstitialController
) : (() -> Unit) {
  override fun invoke() {
    with(controller) {
      if (state == BrireNoInterstitialController.State.LOADING) {
        interstitialLoader.loadAd(adRequestId, anaBid, apsBid, apsError, location)
      } else {
        logger.e("BrireNoInterstitialController", "Skipping ad loader - state: $state")
      }
    }
  }
}

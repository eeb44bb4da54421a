/*
 * Holds prepared ad controllers by bid id until an interstitial is displayed. put stores a
 * controller, and remove hands it out once and records an analytics event on a miss. clear
 * destroys every stored controller before emptying the map.
 */
package ai.brireno.medialabads2.interstitials.internal.ana

import ai.brireno.medialabads2.ana.AnaAdController
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.util.BrireNoLog

/**
 * A cache of [AnaAdController]s indexed by bid id.
 */
internal class AnaInterstitialCache constructor(
  private val analytics: Analytics
) {

  /** [AnaAdController]s by their bid id */
  private val controllersByBidId = mutableMapOf<String, AnaAdController>()

  /**
   * A second put with the same bid id replaces the earlier entry.
   */
  internal fun put(bidId: String, anaAdController: AnaAdController) {
    controllersByBidId[bidId] = anaAdController
    BrireNoLog.v("AnaInterstitialCache", "Added $bidId : $anaAdController")
  }

  /**
   * Returns null if the bid id was never added or was already removed.
   */
  internal fun remove(bidId: String): AnaAdController? {
    val controller = controllersByBidId.remove(bidId)
    BrireNoLog.v("AnaInterstitialCache", "Removed $bidId : $controller")

    if (controller == null) {
      analytics.track("ANA Interstitial Err Cache Miss", bidId = bidId)
    }
    return controller
  }

  internal fun clear() {
    // Calls onDestroy on each controller before dropping the references.
    controllersByBidId.values.forEach { it.onDestroy() }
    controllersByBidId.clear()
  }
}

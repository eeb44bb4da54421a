/*
 * Wraps a controller as a no-argument callback that logs the call and then asks the controller's
 * ad loader for an ad. The request id, bids, error and location are read from the controller at
 * call time, not when this object is built.
 */
package app.ads.internal

import ai.brireno.medialabads2.banners.internal.AdViewController

internal class AdLoadCaller(private val controller: AdViewController) : () -> Unit {

    override fun invoke() {
        controller.logger.v("AdViewController", "callAdLoader")
        // Once the controller is destroyed, only the log line runs.
        if (!controller.isDestroyed) {
            controller.adLoader.loadAd(
                controller.adRequestId,
                controller.anaBid,
                controller.apsBid,
                controller.apsError,
                controller.location
            )
        }
    }
}

/*
 * Hands a delivered ad result to the controller, clears its awaiting flag, then schedules the next
 * load.
 */
package app.ads.internal

import ai.brireno.medialabads2.banners.internal.AdResult
import ai.brireno.medialabads2.banners.internal.BrireNoAdViewController

internal class AdResultHandler(private val controller: BrireNoAdViewController) :
    (AdResult) -> Unit {

    override fun invoke(adResult: AdResult) {
        controller.processNextAd(adResult)
        // The flag is cleared before scheduleAdLoad runs, so that call already sees the controller
        // as no longer waiting.
        controller.awaitingAd = false
        controller.scheduleAdLoad()
    }
}

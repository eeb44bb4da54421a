/*
 * One-argument callback that logs the given error code at debug level and then drops the
 * controller's pending ad request. invoke and onAdRequestBlocked do the same work.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.VideoAdController

internal class AdRequestBlockedHandler(
    private val controller: VideoAdController
) : Function1<Int, Unit> {
    override fun invoke(errorCode: Int) {
        onAdRequestBlocked(errorCode)
    }

    internal fun onAdRequestBlocked(errorCode: Int) {
        controller.logger
            .d("VideoAdController", "Blocking ad request errorCode:$errorCode")
        controller.dropAdRequest()
    }
}

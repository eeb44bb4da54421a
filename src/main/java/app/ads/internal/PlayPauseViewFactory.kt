/*
 * Builds a new play/pause view on the controller's context. Each view gets its own play/pause
 * listener bound to that same controller.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.PlayPauseView
import ai.brireno.medialabads2.video.internal.VideoAdController
import ai.brireno.medialabads2.video.internal.VideoAdPlayPauseListener

internal class PlayPauseViewFactory(private val controller : VideoAdController) : () -> PlayPauseView {
    override fun invoke(): PlayPauseView {
        return PlayPauseView(controller.context).apply {
            listener = VideoAdPlayPauseListener(controller)
        }
    }
}

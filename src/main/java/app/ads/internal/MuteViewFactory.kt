/*
 * Builds a new mute view on the controller's context. Each view gets its own mute listener bound
 * to that same controller.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.MuteView
import ai.brireno.medialabads2.video.internal.VideoAdController
import ai.brireno.medialabads2.video.internal.VideoAdMuteListener

internal class MuteViewFactory(private val controller : VideoAdController) : () -> MuteView {
    override fun invoke(): MuteView {
        return MuteView(controller.context).apply {
            listener = VideoAdMuteListener(controller)
        }
    }
}

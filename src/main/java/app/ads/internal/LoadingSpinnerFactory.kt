/*
 * Builds an indeterminate progress spinner in the controller's context, 50 by 50 dp converted to
 * pixels by the controller's util, and centred when placed in a FrameLayout.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.VideoAdController
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

internal class LoadingSpinnerFactory(
    private val controller: VideoAdController
) : Function0<ProgressBar> {
    override fun invoke(): ProgressBar {
        return ProgressBar(controller.context).apply {
            isIndeterminate = true
            layoutParams = FrameLayout.LayoutParams(
                controller.util.getPixelsFromDips(context, 50),
                controller.util.getPixelsFromDips(context, 50),
                Gravity.CENTER
            )
        }
    }
}

/*
 * Returns the platform's short animation time in milliseconds, read from the play/pause view's
 * resources as a Long.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.PlayPauseView

internal class PlayPauseAnimationDuration(private val view: PlayPauseView) : () -> Long {
    override fun invoke() = view.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
}

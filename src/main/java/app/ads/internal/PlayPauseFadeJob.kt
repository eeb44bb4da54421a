/*
 * Waits the given delay and then, if the passed scope is still active, fades the play icon from
 * fully opaque to transparent over the view's duration. A PlayPauseFadeOutListener bound to the
 * icon is attached to that fade.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.PlayPauseView
import ai.brireno.medialabads2.video.internal.PlayPauseFadeOutListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class PlayPauseFadeJob(
    private val delayMillis: Long,
    private val playPauseView: PlayPauseView
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        delay(delayMillis)
        // delay already throws if this coroutine is cancelled; this check also skips the fade when
        // the passed scope has been cancelled.
        if (scope.isActive) {
            with(playPauseView.playIcon) {
                // Reset to opaque so each fade starts from full visibility, even after an earlier
                // partial fade.
                alpha = 1f
                animate()
                    .alpha(0f)
                    .setDuration(playPauseView.duration)
                    .setListener(
                        PlayPauseFadeOutListener(
                            this,
                        )
                    )
            }
        }
    }
}

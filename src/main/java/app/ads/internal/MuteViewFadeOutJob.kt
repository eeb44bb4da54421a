/*
 * Coroutine body that waits the given delay and then fades the mute icon from fully opaque to
 * transparent over the view's duration. It attaches a listener that receives the icon.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.MuteView
import ai.brireno.medialabads2.video.internal.MuteViewFadeOutListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class MuteViewFadeOutJob(private val delayMillis: Long,
                                  private val view: MuteView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMillis)
        // If the scope is no longer active after the wait, the fade is skipped.
        if (scope.isActive) {
            with (view.icon) {
                // Opacity is reset to 1 first, so the fade always starts from fully visible.
                alpha = 1f
                animate().alpha(0f).setDuration(view.duration).setListener(MuteViewFadeOutListener(this))
            }
        }
    }
}

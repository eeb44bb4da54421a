/*
 * Polling loop that reads adProgress and passes it, with adMediaInfo, to every ad callback, then
 * suspends for 250 ms. Example: one second of running gives about four reports. Cancelling also
 * interrupts delay with a CancellationException, so the loop stops at its next wait or check.
 */
package ai.brireno.medialabads2.video.internal

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

/**
 * Reports the playing ad's progress to the player's callbacks every [INTERVAL_MILLIS] until the
 * coroutine it runs in is cancelled.
 */
internal class ProgressUpdater(private val player: VideoAdsPlayer) {

    suspend fun run() {
        while (coroutineContext.isActive) {
            val progress = player.adProgress
            player.adCallbacks.forEach { it.onAdProgress(player.adMediaInfo, progress) }
            delay(INTERVAL_MILLIS)
        }
    }

    companion object {
        const val INTERVAL_MILLIS = 250L
    }
}

/*
 * Loops until the given scope stops being active, pushing the player's current media info and
 * progress to every registered ad callback.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.VideoAdsPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Reports ad progress every 250ms */
internal class AdProgressReporter(private val player: VideoAdsPlayer) {

    suspend fun report(scope: CoroutineScope) {
        if (!scope.isActive) {
            return
        }
        // The first report comes one interval after the call, not immediately.
        delay(250L)
        while (true) {
            player.adCallbacks.forEach { callback ->
                callback.onAdProgress(player.adMediaInfo, player.adProgress)
            }
            if (!scope.isActive) {
                return
            }
            delay(250L)
        }
    }
}

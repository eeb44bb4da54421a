/*
 * Coroutine body that waits five seconds, then reports a loading timeout to the video controller.
 * If the coroutine is cancelled during the delay, the report is skipped.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.VideoAdController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class LoadingTimeoutCoroutine(private val controller: VideoAdController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(5_000L)
        controller.doOnLoadingTimeOut()
    }
}

/*
 * Pauses the controller's ads manager, or does nothing when none is set.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.VideoAdController

internal class PauseAdsManagerAction(private val controller: VideoAdController): () -> Unit {
    override fun invoke() { controller.adsManager?.pause() }
}

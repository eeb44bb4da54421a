/*
 * Maps the play/pause button onto the controller: pause sets a forced pause, and play only clears
 * it.
 */
package ai.brireno.medialabads2.video.internal

/**
 * Listener for handling play/pause events in video ads
 * Internal class that manages playback state based on user gestures
 */
internal class VideoAdPlayPauseListener(private val controller: VideoAdController) : PlayPauseListener {
    override fun onPause() {
        // A user pause is forced so other playback triggers do not resume the ad until the user
        // plays again.
        controller.forcePause()
    }

    override fun onPlay() {
        // Only clearForcedPause is called; this listener makes no play call of its own.
        controller.clearForcedPause()
    }
}

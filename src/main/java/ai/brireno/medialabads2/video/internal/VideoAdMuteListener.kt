/*
 * Turns mute button events into player calls: true mutes and false unmutes the controller's
 * adsPlayer, if there is one. The toggle is then tracked with the new state.
 */
package ai.brireno.medialabads2.video.internal

/**
 * Listener for handling mute/unmute events in video ads
 * Internal class that connects UI mute button to the ad player
 */
internal class VideoAdMuteListener(private val controller: VideoAdController) : MuteViewListener {
    override fun onMuteEvent(isMuted: Boolean) {
        if (isMuted) {
            controller.adsPlayer?.mute()
        } else {
            controller.adsPlayer?.unmute()
        }
        // Tracked after the player call, and still tracked when no player is set.
        controller.trackEvent("Video Mute Toggled", isMuted)
    }
}

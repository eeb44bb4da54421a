package ai.brireno.medialabads2.video

/**
 * Interface allowing the ad player to interact with the content player.
 */

interface ContentPlayer {
    /** Returns the [VideoProgress] of the content. */
    val contentProgress: VideoProgress

    /**
     * Called to request that the player hide its controls, such as play button, seek bar, etc.
     */
    fun hidePlayerControls()

    /**
     * Called to request that the content pause, typically while an ad plays.
     */
    fun pauseContent()

    /**
     * Called to request that the content resume after an ad.
     */
    fun resumeContent()

    /** Called to request that the player show its UI controls. */
    fun showPlayerControls()
}

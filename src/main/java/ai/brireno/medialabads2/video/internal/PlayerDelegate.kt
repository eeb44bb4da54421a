package ai.brireno.medialabads2.video.internal

/**
 * Interface that defines methods to control video ad playback
 */
internal interface PlayerDelegate : PlayerViewProvider {
    /**
     * Returns the current playback position of the video
     */
    val currentPosition: Long

    /**
     * Returns the total duration of the video
     */
    val duration: Long

    /**
     * Returns the current volume of the player
     */
    val volume: Int

    /**
     * Starts or resumes video playback
     */
    fun play()

    /**
     * Pauses the video
     */
    fun pause()

    /**
     * Stops the video
     */
    fun stop()

    /**
     * Releases all resources associated with the player
     */
    fun release()

    /**
     * Mutes the video playback
     */
    fun mute()

    /**
     * Restores the volume of the video
     */
    fun unmute()

    /**
     * Prepares the player to play the given content
     * @param content The content to prepare for playback
     */
    fun prepareContent(content: Content)
}

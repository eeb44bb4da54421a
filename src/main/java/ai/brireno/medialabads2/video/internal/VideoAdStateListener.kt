package ai.brireno.medialabads2.video.internal

/**
 * Listener interface for video ad state changes
 * Provides callbacks for different states of a video ad during its lifecycle
 */
internal interface VideoAdStateListener {
    /**
     * Called when an ad begins playing
     */
    fun onAdPlaying() = Unit

    /**
     * Called when an ad is paused
     */
    fun onAdPaused() = Unit

    /**
     * Called when an ad is stopped
     */
    fun onAdStopped() = Unit

    /**
     * Called when an ad is dropped
     */
    fun onAdDropped() = Unit

    /**
     * Called when an ad is resumed from a paused state
     */
    fun onAdResumed() = Unit

    /**
     * Called when an ad has finished playing
     */
    fun onAdCompleted() = Unit

    /**
     * Called when an ad has been loaded
     */
    fun onAdLoaded() = Unit

    /**
     * Called when an ad has been released
     */
    fun onAdReleased() = Unit
}

/*
 * One callback per playback state. None takes arguments, so no position, media or error detail is
 * passed.
 */
package ai.brireno.medialabads2.video.internal

/**
 * Playback state changes of a [PlayerDelegate], reported to the player that owns it.
 */
internal interface PlayerDelegateStateListener {
    fun onBuffering()
    fun onEnded()
    fun onError()
    fun onLoaded()
    fun onPause()
    fun onPlay()
    fun onResume()
}

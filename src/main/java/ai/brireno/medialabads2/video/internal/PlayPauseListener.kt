/*
 * Two callbacks announcing that playback has paused or started.
 */
package ai.brireno.medialabads2.video.internal

interface PlayPauseListener {
    fun onPause()

    fun onPlay()

}

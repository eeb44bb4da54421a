/*
 * Drives an ExoPlayer behind the PlayerDelegate interface and passes its events on to a
 * PlayerDelegateStateListener. Construction builds the player, attaches it to an inflated
 * PlayerView and keeps the view hidden. prepareContent() loads a URL, play() shows the view and
 * starts playback, and stop() hides the view again. Player callbacks become the listener's load,
 * buffering, end, error, play, resume and pause events. release() tears everything down and ends
 * this delegate's use.
 */
package ai.brireno.medialabads2.video.internal

import ai.brireno.medialabads2.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

internal class ExoPlayerDelegate(context: Context, private val listener: PlayerDelegateStateListener) :
    PlayerDelegate, Player.Listener {

    override val playerView: PlayerView = LayoutInflater.from(context).inflate(R.layout.custom_exo_player, null) as PlayerView
    private val player: ExoPlayer = ExoPlayer.Builder(context).build()

    override val currentPosition: Long
        get() = player.currentPosition

    override val duration: Long
        get() = player.contentDuration

    /**
     * The player's float volume from 0 to 1 is reported here as a percentage, so 0.5 becomes 50.
     */
    override val volume: Int
        get() = (player.volume * 100).toInt()

    private var previousVolume: Int? = null

    init {
        player.addListener(this)
        playerView.useController = true
        playerView.player = player
        playerView.visibility = View.GONE
    }


    override fun play() {
        playerView.visibility = View.VISIBLE
        player.play()
    }

    override fun pause() {
        player.pause()
    }

    override fun stop() {
        player.stop()
        playerView.visibility = View.GONE
    }

    override fun mute() {
        previousVolume = volume
        player.volume = 0f
    }

    override fun unmute() {
        // Converts the percentage saved by mute() back to a float, so 50 * 0.01 gives 0.5; if
        // mute() was never called, the volume is left as it is.
        previousVolume?.let {
            player.volume = it * 0.01f
        }
    }

    override fun prepareContent(content: Content) {
        player.clearMediaItems()
        player.seekTo(-1000)
        val mediaItem = MediaItem.fromUri(content.url)
        player.addMediaItem(mediaItem)
        player.prepare()
    }

    /**
     * Stops and hides the view first, then detaches this callback so teardown sends no further
     * events to the listener.
     */
    override fun release() {
        stop()
        player.removeListener(this)
        player.release()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        println("ExoPlayerDelegate << onPlaybackStateChanged: ${playbackState}")
        when (playbackState) {
            Player.STATE_IDLE -> Unit
            Player.STATE_READY -> listener.onLoaded()
            Player.STATE_BUFFERING -> listener.onBuffering()
            Player.STATE_ENDED -> listener.onEnded()
            10 -> listener.onError()
            else -> Unit
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        listener.onError()
    }

    /**
     * Starting from content position 0 counts as onPlay, while starting past 0, as after a pause,
     * counts as onResume.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            if (player.contentPosition > 0) {
                listener.onResume()
            } else {
                listener.onPlay()
            }
        } else {
            listener.onPause()
        }
    }


}

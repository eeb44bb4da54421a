package ai.brireno.medialabads2.video.internal

import ai.brireno.medialabads2.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.RestrictTo
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Presents the play/pause icon as an overlay on top of a video
 */
internal class PlayPauseView(context: Context) : FrameLayout(context), Closeable {
    /**
     * Inflated with attachToRoot false so the cast to ImageView holds; the view is attached
     * separately in init.
     */
    internal val playIcon: ImageView = LayoutInflater.from(context).inflate(R.layout.pause_overlay, this, false) as ImageView
    private var job: Job? = null
    /**
     * A getter, so every access builds a fresh scope with its own SupervisorJob; only the stored
     * job tracks a launched fade.
     */
    private val customScope
        get() = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * False means the icon offers pause: a click pauses and shows the play icon, the next click
     * plays and flips it back.
     */
    private var playOption: Boolean = false
    /**
     * Read lazily because resources are only needed once the first fade runs.
     */
    val duration: Long by lazy { resources.getInteger(android.R.integer.config_shortAnimTime).toLong() }
    internal var listener: PlayPauseListener? = null

    init {
        playIcon.setOnClickListener(::handleClick)
        addView(playIcon)
    }

    /**
     * Handles the [android.view.View.OnClickListener.onClick] event on the [playIcon]
     * @param v The view that was clicked
     */
    private fun handleClick(v: View) {
        // Stops a pending fade from a previous tap so two fades never race on the same icon.
        cancelJob()
        if (playOption) {
            playIcon.setImageResource(R.drawable.ic_pause)
            // Fades the icon out after the delay
            job = customScope.launch {
                // The pause icon stays fully visible for two seconds after playback resumes, then
                // fades out over duration milliseconds.
                delay(2000L)
                playIcon.animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setListener(PlayPauseFadeOutListener(playIcon))
            }
            listener?.onPlay()
        } else {
            playIcon.setImageResource(R.drawable.ic_play)
            listener?.onPause()
        }
        playOption = !playOption
    }

    /**
     * Handles the event when the custom player view is tapped.
     */
    fun onTapped() {
        // Taps only reveal the icon while playing; when paused the play icon stays shown.
        if (!playOption) {
            // Starts from transparent so the fade-in is visible even if the icon was hidden at
            // full alpha.
            playIcon.alpha = 0f
            playIcon.visibility = View.VISIBLE
            playIcon.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null)
            cancelJob()
            // Fades the icon out after the delay
            job = customScope.launch {
                delay(2000L)
                playIcon.animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setListener(PlayPauseFadeOutListener(playIcon))
            }
        }
    }

    /**
     * Resets the play/pause view to its initial state.
     */
    fun resetState() {
        cancelJob()
        playIcon.setImageResource(R.drawable.ic_pause)
        // Hidden until the next tap; playOption false matches the pause icon set above.
        playIcon.visibility = View.GONE
        playOption = false
    }

    /**
     * Cancels any active coroutine
     */
    fun cancelJob() {
        job?.cancel()
        job = null
    }

    /**
     * Closes the view and cancels its coroutines.
     */
    override fun close() {
        cancelJob()
        customScope.cancel()
    }

    /** For instrumented testing */
    @get:RestrictTo(RestrictTo.Scope.TESTS)
    internal val isPlayOption
        get() = playOption
}

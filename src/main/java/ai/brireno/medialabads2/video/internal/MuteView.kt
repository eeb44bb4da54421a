/*
 * Shows a tappable speaker icon over video and keeps a muted flag in step with it. A click on the
 * icon cancels any pending job and toggles the flag through setMuted(). setMuted() swaps the icon
 * image, notifies the MuteViewListener, and starts a job on the main dispatcher when unmuting.
 * onTapped() fades the icon in while unmuted and starts the same kind of job, keeping at most one
 * tracked in job. resetState() returns to the unmuted, hidden state without notifying the
 * listener.
 */
package ai.brireno.medialabads2.video.internal

import ai.brireno.medialabads2.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.RestrictTo

import app.ads.internal.MuteViewAnimationDuration
import app.ads.internal.MuteViewFadeOutJob

import java.io.Closeable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class MuteView(context: Context) : FrameLayout(context), Closeable {

    internal val icon: ImageView
    /**
     * Computed on first read and cached, then used as the fade-in length in onTapped().
     */
    val duration: Long by lazy(MuteViewAnimationDuration(this))

    // A new scope is created on every access
    private val customScope: CoroutineScope
        get() = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    @get:RestrictTo(RestrictTo.Scope.TESTS)
    internal val isMuted: Boolean
        get() = muted

    /**
     * Only setMuted() and resetState() change this, and resetState() does so without a listener
     * call.
     */
    private var muted: Boolean = false
    internal var listener: MuteViewListener? = null
    private var job: Job? = null

    init {
        icon = LayoutInflater.from(context).inflate(R.layout.mute_overlay, this, false) as ImageView
        icon.setOnClickListener {
            cancelJob()
            setMuted(!muted)
        }
        addView(icon)
    }

    override fun close() {
        cancelJob()
        customScope.cancel()
    }

    fun onTapped() {
        // Acts only while unmuted, so a tap while muted changes nothing.
        if (!muted) {
            with(icon) {
                // Starting from alpha 0 restarts the fade-in from fully transparent on each tap,
                // and the null listener drops any earlier animation listener.
                alpha = 0f
                visibility = View.VISIBLE
                animate()
                    .alpha(1f)
                    .setDuration(duration)
                    .setListener(null)
            }
            // Cancelling first means a new tap replaces any earlier job instead of running beside
            // it.
            cancelJob()
            job = customScope.launch(block = MuteViewFadeOutJob(2_000, this))
        }
    }

    fun resetState() {
        cancelJob()
        with(icon) {
            setImageResource(R.drawable.ic_volume_on)
            visibility = View.GONE
        }
        this.muted = false
    }

    internal fun setMuted(muted: Boolean) {
        // Proceeds only on a real change: when unmuted, setMuted(true) passes because false ==
        // !true, while setMuted(false) returns without notifying the listener.
        if (this.muted == !muted) {
            this.muted = muted
            if (this.muted) {
                icon.setImageResource(R.drawable.ic_volume_off)
                icon.visibility = VISIBLE
            } else {
                icon.setImageResource(R.drawable.ic_volume_on)
                job = customScope.launch(block = MuteViewFadeOutJob(2_000, this))
            }
            listener?.onMuteEvent(this.muted)
        }
    }

    /**
     * With no job pending this does nothing.
     */
    fun cancelJob() {
        job?.cancel()
        job = null
    }

}

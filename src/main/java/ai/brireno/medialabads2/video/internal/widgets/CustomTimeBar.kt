/*
 * Adapts a horizontal ProgressBar to the media3 TimeBar interface, so player position, buffered
 * position and duration drive the bar's progress, secondary progress and max. Key increments and
 * ad markers are ignored, and scrub listeners are only kept in a list.
 */
package ai.brireno.medialabads2.video.internal.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.media3.ui.TimeBar

class CustomTimeBar: ProgressBar, TimeBar {

    private val listeners: MutableList<TimeBar.OnScrubListener> = mutableListOf()

    /**
     * Both constructors pass the horizontal progress bar style as the default style attribute, so
     * the bar draws as a line.
     */
    constructor(context: Context) : super(context, null, android.R.attr.progressBarStyleHorizontal) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, android.R.attr.progressBarStyleHorizontal) {
        init()
    }

    private fun init() {
        this.isIndeterminate = false
    }
    override fun addListener(listener: TimeBar.OnScrubListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: TimeBar.OnScrubListener) {
        listeners.remove(listener)
    }

    override fun setKeyTimeIncrement(time: Long) {
        // no-op
    }

    override fun setKeyCountIncrement(count: Int) {
        // no-op
    }

    override fun setPosition(position: Long) {
        // Uses the same unit as max from setDuration, so 30000 against a duration of 60000 fills
        // half the bar.
        this.progress = position.toInt()
    }

    override fun setBufferedPosition(bufferedPosition: Long) {
        this.secondaryProgress = bufferedPosition.toInt()
    }

    override fun setDuration(duration: Long) {
        this.max = duration.toInt()
    }

    override fun getPreferredUpdateDelay(): Long {
        return 0L
    }

    override fun setAdGroupTimesMs(adGroupTimesMs: LongArray?, playedAdGroups: BooleanArray?, adGroupCount: Int) {
        // no-op
    }
}

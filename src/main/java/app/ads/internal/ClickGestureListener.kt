package app.ads.internal

import ai.brireno.medialabads2.banners.internal.ClickHandler
import ai.brireno.medialabads2.util.BrireNoLog
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Handles tap and double tap gestures on an ad. Taps are consumed when the click handler does not
 * handle them, and down events are consumed while clicks are blocked.
 */
internal class ClickGestureListener(
    private val handler: ClickHandler
): GestureDetector.SimpleOnGestureListener() {

    /**
     * The second tap of a double tap is routed to the same click handling as a single tap.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        BrireNoLog.v("ClickHandler", "onDoubleTap")
        return !handler.processClick(e.x, e.y)
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        BrireNoLog.v("ClickHandler", "onDoubleTapEvent")
        return false
    }

    /**
     * Returning true here consumes the gesture sequence while clicks are blocked, so later tap
     * callbacks are not delivered for it. Each blocked touch is tracked once.
     */
    override fun onDown(e: MotionEvent): Boolean {
        BrireNoLog.v("ClickHandler", "onDown")
        return if (handler.isAllowingClicks()) false else {
            handler.analytics.track(
                event = "Ad Click Blocked",
                unit = handler.adUnit.id,
                component = "time",
            )
            true
        }
    }

    /**
     * Returns true only when the handler declines the click, which consumes the tap. A handled
     * click returns false and lets the event continue.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        BrireNoLog.v("ClickHandler", "onSingleTapUp")
        return !handler.processClick(e.x, e.y)
    }
}

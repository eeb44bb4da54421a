package ai.brireno.medialabads2.ana

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Handles listening for gestures on the ANA Ad View
 */
internal class AnaGestureListener(private val controller: AnaAdController) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean {
        // Must return true, to indicate we care about the rest of the gesture
        return true
    }

    /**
     * Consuming scrolls keeps the gesture alive until the tap is resolved.
     */
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        controller.logging.v("AnaAdController", "Ad clicked!")

        // Process the tap after a short delay
        controller.handler.postDelayed({
            // A click still counts after destroy if the user already left the app.
            if (controller.destroyed && !controller.didLeaveApplication) {
                controller.logging.v("AnaAdController", "Skipping click because destroyed")
            } else {
                controller.logging.v("AnaAdController", "Processing Ad clicked!")
                controller.trackAdEvent("ANA Ad Clicked", null)

                // renderPending latches true, so later taps are tracked but never refire pixels or
                // notify listeners.
                if (!controller.renderPending) {
                    // Fire the click pixels only once
                    controller.fireTrackingPixels(controller.bid.clickPixels)

                    // Notify listeners of the click
                    controller.listeners.forEach {
                        it.onAdClicked()
                    }

                    controller.renderPending = true
                }
            }
        }, 500)

        // Must return false so other touch handlers (i.e. system) still can process this event
        controller.allowRedirect = true
        return false
    }
}

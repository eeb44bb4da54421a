/*
 * Animator listener that sets the given icon to GONE in onAnimationEnd; the other callbacks do
 * nothing. Android's Animator.cancel calls onAnimationEnd after onAnimationCancel, so a cancel
 * reaches this code too.
 */
package ai.brireno.medialabads2.video.internal

import android.animation.Animator
import android.view.View
import android.widget.ImageView

/**
 * Hides the icon only when its animation ends normally; a cancelled animation leaves it visible.
 */
internal class MuteViewFadeOutListener(private val view: ImageView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        //no-op
    }

    /**
     * GONE rather than INVISIBLE, so the icon also gives up its layout space.
     */
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator) {
        //no-op
    }

    override fun onAnimationRepeat(animation: Animator) {
        //no-op
    }
}

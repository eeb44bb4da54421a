/*
 * Animator listener for the play/pause icon in which only onAnimationEnd acts, setting the icon to
 * GONE. Android's Animator.cancel calls onAnimationEnd after onAnimationCancel, so a cancel also
 * reaches that callback.
 */
package ai.brireno.medialabads2.video.internal

import android.animation.Animator
import android.view.View
import android.widget.ImageView

internal class PlayPauseFadeOutListener(
    private val icon: ImageView
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    /**
     * Hides the icon once the fade-out finishes so a transparent view no longer takes clicks;
     * cancel leaves it visible.
     */
    override fun onAnimationEnd(animation: Animator) {
        icon.visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}

/*
 * Removes one ad view when an animation stops. When the animation ends or is cancelled, the
 * controller removes and destroys the view given at construction. Start, end and cancel are logged
 * through the controller, and repeats are ignored.
 */
package ai.brireno.medialabads2.banners.internal

import android.animation.Animator

internal class ShowNewAdAnimatorListener(
        private val brireNoAdViewController: BrireNoAdViewController,
        private val adView: AdView
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        brireNoAdViewController.logDebug("onAnimationStart")
    }

    override fun onAnimationEnd(animation: Animator) {
        brireNoAdViewController.logDebug("onAnimationEnd")
        brireNoAdViewController.removeAndDestroyAd(adView)
    }

    override fun onAnimationRepeat(animation: Animator) {
        // ignore
    }

    /**
     * Cancel follows the same cleanup path as end, so the view is still removed if the animation
     * is interrupted.
     */
    override fun onAnimationCancel(animation: Animator) {
        brireNoAdViewController.logDebug("onAnimationCancel")
        brireNoAdViewController.removeAndDestroyAd(adView)
    }
}

package ai.brireno.medialabads2.video.internal

import android.view.View
import android.view.ViewGroup

/**
 * Listener for monitoring view hierarchy changes in video ad container
 * Internal class responsible for moving the ad player view between containers
 */
internal class VideoAdControllerSetUpOriginalAdVideoContainerClosure(private val controller: VideoAdController) : ViewGroup.OnHierarchyChangeListener {
    override fun onChildViewAdded(parent: View?, child: View?) {
        // Only redirects while the player lives in a container other than the original one;
        // otherwise views added to the original stay put.
        if (controller.originalAdContainer != controller.currentAdPlayerContainer && parent is ViewGroup && child != null) {
            // The child must leave its current parent before it can be added to another container.
            parent.removeView(child)
            controller.currentAdPlayerContainer.addView(child)
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) = Unit
}

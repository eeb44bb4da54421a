package ai.brireno.medialabads2.video.internal

import android.view.View

/**
 * Interface for providing the player view
 */
internal interface PlayerViewProvider {
    /**
     * Returns the player view instance
     */
    val playerView: View
}

/*
 * Returns the platform's short animation time in milliseconds, read from the mute view's resources
 * as a Long.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.MuteView

internal class MuteViewAnimationDuration(private val view: MuteView) : () -> Long {
    override fun invoke() = view.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
}

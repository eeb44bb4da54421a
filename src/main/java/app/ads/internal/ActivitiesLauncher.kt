/*
 * Defers starting the held intents together from the held activity until this function is invoked.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingComponentActivity
import android.content.Intent

internal class ActivitiesLauncher(
    private val activity: RedirectBlockingComponentActivity,
    private val intents: Array<Intent>,
) : () -> Unit {
    override fun invoke() = activity.startActivities(intents)
}

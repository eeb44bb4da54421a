/*
 * Defers starting the held intents together from the held activity, with optional launch options
 * in the bundle, until invoked.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingComponentActivity
import android.content.Intent
import android.os.Bundle

internal class BundledActivitiesLauncher(
    private val activity: RedirectBlockingComponentActivity,
    private val intents: Array<Intent>,
    private val bundle: Bundle?,
) : () -> Unit {
    override fun invoke() = activity.startActivities(intents, bundle)
}

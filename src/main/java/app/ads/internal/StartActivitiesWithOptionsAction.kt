/*
 * Defers a startActivities call on the given RedirectBlockingActivity, with its intents and
 * optional options bundle, until the object is invoked.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingActivity
import android.content.Intent
import android.os.Bundle

internal class StartActivitiesWithOptionsAction(
    private val activity: RedirectBlockingActivity,
    private val intents: Array<Intent>,
    private val options: Bundle?
) : Function0<Unit> {
    override fun invoke() {
        activity.startActivities(intents, options)
    }
}

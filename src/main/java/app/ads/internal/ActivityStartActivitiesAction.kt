/*
 * Deferred action that starts a batch of intents from a redirect-blocking activity when it is
 * invoked.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingActivity
import android.content.Intent

internal class ActivityStartActivitiesAction(
    private val activity: RedirectBlockingActivity,
    private val intents: Array<Intent>
) : Function0<Unit> {
    /**
     * Starts all intents through the redirect-blocking activity.
     */
    override fun invoke() {
        // startActivities builds a stack from the array, so the last intent ends up on top.
        activity.startActivities(intents)
    }
}

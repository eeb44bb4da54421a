/*
 * Wraps starting several activities, without a bundle, from the redirect-blocking AppCompat
 * activity as a deferred action.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingAppCompatActivity
import android.content.Intent

class RedirectAppCompatActivitiesStartLambda(
    private val activity: RedirectBlockingAppCompatActivity,
    private val intents: Array<Intent>,
)  : () -> Unit {
    override fun invoke() {
        activity.startActivities(intents)
    }
}

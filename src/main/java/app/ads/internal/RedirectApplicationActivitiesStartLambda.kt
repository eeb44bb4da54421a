/*
 * Wraps starting several activities, without a bundle, from the redirect-blocking application as a
 * deferred action.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingApplication
import android.content.Intent

class RedirectApplicationActivitiesStartLambda(
    private val application: RedirectBlockingApplication,
    private val intents: Array<Intent>,
)  : () -> Unit {
    override fun invoke() {
        application.startActivities(intents)
    }
}

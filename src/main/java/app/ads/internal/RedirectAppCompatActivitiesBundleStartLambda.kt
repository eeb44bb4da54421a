/*
 * Wraps starting several activities with one options bundle from the redirect-blocking AppCompat
 * activity as a deferred action.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingAppCompatActivity
import android.content.Intent
import android.os.Bundle

class RedirectAppCompatActivitiesBundleStartLambda(
    private val activity: RedirectBlockingAppCompatActivity,
    private val intents: Array<Intent>,
    private val bundle: Bundle,
)  : () -> Unit {
    override fun invoke() {
        activity.startActivities(intents, bundle)
    }
}

/*
 * Wraps starting several activities with one options bundle from the redirect-blocking application
 * as an action to run later.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingApplication
import android.content.Intent
import android.os.Bundle

class RedirectApplicationActivitiesBundleStartLambda(
    private val application: RedirectBlockingApplication,
    private val intents: Array<Intent>,
    private val bundle: Bundle,
)  : () -> Unit {
    override fun invoke() {
        application.startActivities(intents, bundle)
    }
}

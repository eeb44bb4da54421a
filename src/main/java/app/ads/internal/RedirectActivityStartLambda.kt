/*
 * Wraps starting one activity with an options bundle from the given redirect-blocking activity as
 * a deferred action.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingActivity
import android.content.Intent
import android.os.Bundle

class RedirectActivityStartLambda(
    private val activity: RedirectBlockingActivity,
    private val intent: Intent,
    private val bundle: Bundle,
)  : () -> Unit {
    override fun invoke() {
       activity.startActivity(intent, bundle)
    }

}

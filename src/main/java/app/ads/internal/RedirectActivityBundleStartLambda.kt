/*
 * Wraps starting one activity with an options bundle from the given redirect-blocking AppCompat
 * activity as an action to run later.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingAppCompatActivity
import android.content.Intent
import android.os.Bundle

class RedirectActivityBundleStartLambda(
    private val activity: RedirectBlockingAppCompatActivity,
    private val intent: Intent,
    private val bundle: Bundle,
)  : () -> Unit {
    override fun invoke() {
        activity.startActivity(intent, bundle)
    }
}

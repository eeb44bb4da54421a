/*
 * Wraps starting one activity, without a bundle, from the redirect-blocking AppCompat activity as
 * a deferred action.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingAppCompatActivity
import android.content.Intent

class RedirectAppCompatActivityStartLambda(
    private val activity: RedirectBlockingAppCompatActivity,
    private val intent: Intent,
)  : () -> Unit {
    override fun invoke() {
        activity.startActivity(intent)
    }
}

/*
 * Wraps a single startActivity call on the given RedirectBlockingActivity, run only when invoked.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingActivity
import android.content.Intent

internal class StartActivityAction(
    private val activity: RedirectBlockingActivity,
    private val intent: Intent
) : Function0<Unit> {
    override fun invoke() {
        activity.startActivity(intent)
    }
}

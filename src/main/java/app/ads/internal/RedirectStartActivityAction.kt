/*
 * Captures an activity with a nullable intent and a nullable options bundle. A later no-argument
 * call forwards all three, unchanged, to the activity class's superStartActivity helper.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingFragmentActivity
import android.content.Intent
import android.os.Bundle

internal class RedirectStartActivityAction(private val activity: RedirectBlockingFragmentActivity,
                                           private val intent: Intent?, private val bundle: Bundle?) :
    () -> Unit {

    override fun invoke() {
        RedirectBlockingFragmentActivity.superStartActivity(activity, intent, bundle)
    }
}

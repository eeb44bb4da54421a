/*
 * Holds an activity, intent and options bundle so that a later call launches the intent through
 * the static wrappedStartActivityWithOptions helper.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingComponentActivity
import android.content.Intent
import android.os.Bundle

class ComponentActivityIntentBundleStarter(
    private val activity: RedirectBlockingComponentActivity,
    private val intent: Intent,
    private val bundle: Bundle,
) : () -> Unit {
    override fun invoke() {
        RedirectBlockingComponentActivity.wrappedStartActivityWithOptions(activity, intent, bundle)
    }
}

/*
 * Holds an activity and intent so that invoking it later starts the intent through the static
 * wrappedStartActivity helper.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingComponentActivity
import android.content.Intent

class ComponentActivityIntentStarter(
    private val activity: RedirectBlockingComponentActivity,
    private val intent: Intent,
) : () -> Unit {
    override fun invoke() {
        RedirectBlockingComponentActivity.wrappedStartActivity(activity, intent)
    }
}

/*
 * Defers launching an array of intents: invoking it hands the stored activity and intents to the
 * static superStartActivities helper.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingFragmentActivity
import android.content.Intent

class FragmentActivityIntentsStarter(
    private val activity: RedirectBlockingFragmentActivity,
    private val intents: Array<Intent>,
) : () -> Unit {
    override fun invoke() {
        RedirectBlockingFragmentActivity.superStartActivities(activity, intents)
    }
}

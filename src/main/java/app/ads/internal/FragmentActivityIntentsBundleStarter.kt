/*
 * Defers launching several intents with options: invoking it hands the stored activity, intent
 * array and bundle to superStartActivitiesWithOptions.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingFragmentActivity
import android.content.Intent
import android.os.Bundle

class FragmentActivityIntentsBundleStarter(
    private val activity: RedirectBlockingFragmentActivity,
    private val intents: Array<Intent>,
    private val bundle: Bundle,
) : () -> Unit {
    override fun invoke() {
        RedirectBlockingFragmentActivity.superStartActivitiesWithOptions(activity, intents, bundle)
    }
}

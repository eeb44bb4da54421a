/*
 * Defers a single-intent launch: invoking it passes the stored activity and intent to the static
 * wrappedStartActivity helper.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingFragmentActivity
import android.content.Intent

class FragmentActivityIntentStarter(
    private val activity: RedirectBlockingFragmentActivity,
    private val intent: Intent,
) : () -> Unit {
    override fun invoke() {
        RedirectBlockingFragmentActivity.wrappedStartActivity(activity, intent)
    }
}

/*
 * For each given activity, logs the update and points the helper's rootView at that activity's
 * android.R.id.content container. Any previous value is replaced.
 */
package app.ads.internal

import ai.brireno.medialabads2.ana.mraid.MraidHelper
import android.app.Activity

internal class RootViewUpdater(private val helper: MraidHelper) : (Activity) -> Unit {

    override fun invoke(activity: Activity) = updateRootView(activity)

    private fun updateRootView(activity: Activity) {
        helper.logger.v("MraidHelper", "updating root view with activity: $activity")
        helper.rootView = activity.findViewById(android.R.id.content)
    }
}

/*
 * Function object that, given any Activity, has the ad controller recreate its OM session.
 */
package ai.brireno.medialabads2.ana

import android.app.Activity

internal class ActivityChangeCallback(private val adController: AnaAdController) : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        adController.recreateOmSessionForNewActivity()
    }
}

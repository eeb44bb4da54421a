/*
 * Hooks the ads object into activity changes. register first initializes the SDK component with
 * the application context, then adds a root listener to the activity registry and returns that
 * call's Boolean result. A non-null root activity is given to both activity providers before the
 * SDK manager starts; a null one destroys the ads object.
 */
package app.ads.internal

import ai.brireno.medialabads2.EventListener
import ai.brireno.medialabads2.BrireNoAds
import android.app.Activity
import android.content.Context
import android.util.Log

internal class AdActivityRegistration(
    private val ads: BrireNoAds,
    private val context: Context,
    private val listener: EventListener
) {
    fun register(): Boolean {
        ads.initSdkComponent(context.applicationContext, listener)
        return ads.adActivityRegistry.addRootListener { activity ->
            onRootActivityChanged(ads, activity)
        }
    }

    companion object {
        private fun onRootActivityChanged(ads: BrireNoAds, activity: Activity?) {
            if (activity != null) {
                Log.v("BrireNoAds", "Initializing with rootActivity: $activity")
                ads.rootActivityProvider.setActivity(activity)
                ads.adActivityProvider.setActivity(activity)

                // Runs only after both providers hold the new activity.
                ads.initMediaLabsSdkManager()
            } else {
                ads.destroy()
            }
        }
    }
}

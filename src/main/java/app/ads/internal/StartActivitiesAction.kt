/*
 * Captures an application and an array of intents, so a later no-argument call passes them to the
 * application's superStartActivities helper.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingMultiDexApplication
import android.content.Intent

internal class StartActivitiesAction(private val application: RedirectBlockingMultiDexApplication,
                                     private val intents: Array<Intent>) : () -> Unit {

    override fun invoke() {
        RedirectBlockingMultiDexApplication.superStartActivities(application, intents)
    }
}

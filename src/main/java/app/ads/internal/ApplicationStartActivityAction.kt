/*
 * Captures an application and an intent, so a later no-argument call can start the activity
 * through the application's superStartActivity helper.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingMultiDexApplication
import android.content.Intent

internal class ApplicationStartActivityAction(private val application: RedirectBlockingMultiDexApplication,
                                              private val intent: Intent) : () -> Unit {

    override fun invoke() {
        RedirectBlockingMultiDexApplication.superStartActivity(application, intent)
    }
}

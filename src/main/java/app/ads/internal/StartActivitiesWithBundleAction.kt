/*
 * Captures an application, an intent array and an optional options bundle. On invocation it
 * forwards all three to superStartActivitiesWithOptions, and a null bundle is passed through as
 * is.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingMultiDexApplication
import android.content.Intent
import android.os.Bundle

internal class StartActivitiesWithBundleAction(private val application: RedirectBlockingMultiDexApplication,
                                               private val intents: Array<Intent>,
                                               private val bundle: Bundle?) : () -> Unit {

    override fun invoke() {
        RedirectBlockingMultiDexApplication.superStartActivitiesWithOptions(application, intents, bundle)
    }
}

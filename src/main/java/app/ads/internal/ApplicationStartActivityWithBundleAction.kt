/*
 * Captures an application, an intent and an optional options bundle. On invocation it starts the
 * activity through superStartActivityWithOptions.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingMultiDexApplication
import android.content.Intent
import android.os.Bundle

/**
 * The bundle may be null; it is forwarded to the helper unchanged.
 */
internal class ApplicationStartActivityWithBundleAction(private val application: RedirectBlockingMultiDexApplication,
                                                        private val intent: Intent,
                                                        private val bundle: Bundle?) : () -> Unit {

    override fun invoke() {
        RedirectBlockingMultiDexApplication.superStartActivityWithOptions(application, intent, bundle)
    }
}

/*
 * Defers starting one intent through the held application, passing the optional options bundle,
 * until this function is invoked.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingApplication
import android.content.Intent
import android.os.Bundle

internal class BundledIntentLauncher(
    private val application: RedirectBlockingApplication,
    private val intent: Intent,
    private val bundle: Bundle?,
) : () -> Unit {
    override fun invoke() = application.startActivity(intent, bundle)
}

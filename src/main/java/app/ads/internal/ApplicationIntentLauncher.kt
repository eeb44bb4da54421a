/*
 * Defers starting one intent through the held application until this no-argument function is
 * invoked.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlockingApplication
import android.content.Intent

internal class ApplicationIntentLauncher(
    private val application: RedirectBlockingApplication,
    private val intent: Intent,
) : () -> Unit {
    override fun invoke() = application.startActivity(intent)
}

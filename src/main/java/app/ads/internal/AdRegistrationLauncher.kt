/*
 * Runs activity registration on the main dispatcher and returns its Boolean result to the
 * suspended caller. Main.immediate skips the redispatch when the caller is already on the main
 * thread.
 */
package app.ads.internal

import ai.brireno.medialabads2.EventListener
import ai.brireno.medialabads2.BrireNoAds
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdRegistrationLauncher(
    private val ads: BrireNoAds,
    private val context: Context,
    private val listener: EventListener
) {
    suspend operator fun invoke(): Boolean {
        return withContext(Dispatchers.Main.immediate) {
            AdActivityRegistration(ads, context, listener).register()
        }
    }
}

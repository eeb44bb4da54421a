/*
 * Runs the SDK initializer on the main dispatcher and returns its result: Unit on the first call,
 * the log call's value after that.
 */
package app.ads.internal

import ai.brireno.medialabads2.BrireNoAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SdkInitLauncher(private val ads: BrireNoAds) {
    suspend operator fun invoke(): Any {
        return withContext(Dispatchers.Main.immediate) {
            BrireNoAdsInitializer(ads).initialize()
        }
    }
}

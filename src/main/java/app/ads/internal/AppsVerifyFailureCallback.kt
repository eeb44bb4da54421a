/*
 * Handles a failed apps-verify call. Unless a retry is under way or the manager is destroyed, it
 * ends initialization as failed and passes on the throwable.
 */
package app.ads.internal

import ai.brireno.medialabads2.BrireNoAdsSdkManager
import retrofit2.Call

class AppsVerifyFailureCallback(private val manager: BrireNoAdsSdkManager) : (Call<*>, Throwable) -> Unit {
    override fun invoke(call: Call<*>, throwable: Throwable) {
        if (!manager.appsVerifyCallback.isRetrying && !manager.isDestroyed) {
            manager.finishInit(false, throwable = throwable)
        }
    }
}

/*
 * Receives the uid and, unless the manager is destroyed, stores it on the user, starts consent
 * setup or ends init as failed, then hands the stored uid to any one-shot listener.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabanalytics.UidListener

internal class BrireNoAdsSdkManagerInitUidClosure(
    private val manager: BrireNoAdsSdkManager
) : UidListener {
    override fun onUidReady(uid: String) {
        // After destroy the uid is dropped and uidListener is not called.
        if (manager.isDestroyed) {
            return
        }

        manager.user.uid = uid
        if (uid.isNotEmpty()) {
            manager.analytics.track("ANA Session Init Started")
            manager.initCmpSdk()
        } else {
            // The listener below still receives the empty string.
            manager.finishInit(success = false, message = "empty uid")
        }

        manager.uidListener?.onUidReady(manager.user.uid)
        manager.uidListener = null
    }
}

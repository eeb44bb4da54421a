/*
 * Receives the Vungle SDK's initialization result for the manager and records it. A failure goes
 * to the error log and to analytics with Vungle's error code, and a success goes to the verbose
 * log and a success event.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.util.BrireNoLog

import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings

/**
 * Vungle init callbacks only log and track; neither branch changes the manager's init state.
 */
internal class VungleInitListener(
    private val manager: BrireNoAdsSdkManager
) : InitializationListener {
    override fun onError(vungleError: VungleError) {
        BrireNoLog.e("BrireNoAdsSdkManager", "Vungle << onError $vungleError")
        // The numeric error code is sent as its own field, apart from the event name.
        manager.analytics.track("Vungle Init Failed", code = vungleError.code)
    }

    override fun onSuccess() {
        // The token and privacy statuses are read here only for the log line.
        val biddingToken = VungleAds.getBiddingToken(manager.activity)
        val ccpaStatus = VunglePrivacySettings.getCCPAStatus()
        val gdprStatus = VunglePrivacySettings.getGDPRStatus()
        BrireNoLog.v("BrireNoAdsSdkManager", "Vungle << onSuccess $biddingToken $ccpaStatus $gdprStatus")
        manager.analytics.track("Vungle Init Succeeded")
    }

}

/*
 * Handles the result of the consent-status request for the SDK manager. On success it stores the
 * requirement set and status on the manager and notifies the one-shot listeners. It then either
 * shows the consent form or carries on with startInit. On failure it logs and tracks the error,
 * notifies and clears the status listener, and still calls startInit, so a consent error does not
 * halt init.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.cmp.ConsentCompletionListener
import ai.brireno.medialabads2.cmp.ConsentStatus
import ai.brireno.medialabads2.cmp.ConsentStatusListener
import ai.brireno.medialabads2.cmp.RequirementSet
import ai.brireno.medialabads2.util.BrireNoLog

class BrireNoAdsSdkManagerInitCmpSdkClosure(private val manager: BrireNoAdsSdkManager) : ConsentStatusListener {
    override fun onConsentStatusReceived(
        requirementSet: RequirementSet,
        status: ConsentStatus
    ) {
        BrireNoLog.v("BrireNoAdsSdkManager", "initCmpSdk success - rs: $requirementSet status: $status autoShowCmpForm: ${manager.autoShowCmpForm}")

        // An UNKNOWN requirement set is only reported to analytics; the rest of the flow treats it
        // like any other set.
        if (requirementSet == RequirementSet.UNKNOWN) {
            manager.analytics.track(
                name = "CMP Unknown Requirement Set",
                code = status.toString()
            )
        }

        // Both values are stored before the listener runs, so a listener that reads the manager
        // sees the values just received.
        manager.requirementSet = requirementSet
        manager.consentStatus = status
        manager.consentStatusListener?.onConsentStatusReceived(requirementSet, status)
        // Cleared after a single call, so a registered listener hears at most one result.
        manager.consentStatusListener = null

        // The completion listener fires here only when consent is not required; with REQUIRED it
        // is left registered and not called.
        if (status != ConsentStatus.REQUIRED) {
            manager.consentCompletionListener?.onCompleted()
            manager.consentCompletionListener = null
        }

        // Only REQUIRED together with autoShowCmpForm shows the form, and then startInit is not
        // called here; the form's callbacks go to handleConsentFormDismissed or
        // handleConsentFormFailed. Every other case goes straight to startInit.
        if (manager.autoShowCmpForm && status == ConsentStatus.REQUIRED) {
            BrireNoLog.v("BrireNoAdsSdkManager", "initCmpSdk showing consent form")
            manager.cmp.loadAndShowConsentFormIfRequired(manager.activity,
                object : ConsentCompletionListener {
                    override fun onCompleted() {
                        manager.handleConsentFormDismissed()
                    }

                    override fun onConsentFormFailed(code: Int, message: String?) {
                        manager.handleConsentFormFailed(code, message)
                    }
                }
            )
        } else {
            manager.startInit()
        }
    }

    override fun onConsentStatusFailed(
        code: Int,
        message: String?
    ) {
        BrireNoLog.e("BrireNoAdsSdkManager", "initCmpSdk failed - $code: $message")

        // rdpa records what cmp.canRequestAds() returns at the moment of the failure;
        // consentCompletionListener is not touched on this path.
        manager.analytics.track(
            name = "CMP Init Error",
            code = code,
            rdpa = manager.cmp.canRequestAds(),
            msg = message
        )

        manager.consentStatusListener?.onConsentStatusFailed(code, message)
        manager.consentStatusListener = null
        manager.startInit()
    }

}

/*
 * Sends the apps-verify request with the app key, publisher uid, cohort and consent data. It
 * installs fresh success and failure handlers on the shared callback before enqueueing.
 */
package app.ads.internal

import ai.brireno.medialabads2.BrireNoAdsSdkManager

class AppsVerifyRequestAction(
   private val manager: BrireNoAdsSdkManager,
   private val appKey: String
) : () -> Unit {

    override fun invoke() {
        val call = manager.apiManager.appsVerify(
            appKey,
            manager.user.publisherUid,
            manager.cohort,
            manager.tcfData.encodedConsentString,
            manager.tcfData.requirementSet.value
        )
        // The handlers are set before enqueue, so they are in place when the asynchronous reply
        // arrives.
        with(manager.appsVerifyCallback) {
            onFailureCallback = AppsVerifyFailureCallback(manager)
            onResponseCallback = AppsVerifyResponseCallback(manager)
        }
        call.enqueue(manager.appsVerifyCallback)
        // The SelmeMex fetch starts without waiting for the verify reply.
        manager.selmeMexIdFetcher.fetchSelmeMexData()
    }

}

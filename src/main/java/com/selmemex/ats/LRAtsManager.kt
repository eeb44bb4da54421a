/*
 * The public entry point of the ATS SDK, which forwards each operation to AtsController without
 * adding logic of its own. Callers use initialize with a configuration and a completion callback,
 * request envelopes for an identifier, register or remove an event callback, and read or set the
 * no-legislation consent flag. Status and version are properties read from the controller on every
 * access rather than stored here.
 */
package com.selmemex.ats

import callback.DealIdCallback
import callback.SdkCallback
import com.selmemex.ats.callbacks.LRAtsManagerCallback
import com.selmemex.ats.callbacks.LRCompletionHandlerCallback
import com.selmemex.ats.callbacks.LREnvelopeCallback
import com.selmemex.ats.model.LRAtsConfiguration
import com.selmemex.ats.model.LRDealIdentifier
import com.selmemex.ats.model.LRIdentifierData
import com.selmemex.ats.model.SdkStatus
import core.AtsController

object LRAtsManager {
    fun setAtsManagerCallback(eventsCallback: LRAtsManagerCallback) =
        AtsController.setAtsManagerCallback(eventsCallback)

    fun removeAtsManagerCallback() =
        AtsController.removeAtsManagerCallback()

    fun getEnvelope(id: LRIdentifierData, callback: LREnvelopeCallback) {
        AtsController.getEnvelope(id, callback)
    }

    fun initialize(
        lrConfiguration: LRAtsConfiguration,
        lrCompletionHandlerCallback: LRCompletionHandlerCallback
    ) {
        AtsController.initialize(lrConfiguration, lrCompletionHandlerCallback)
    }

    fun resetSdk() {
        AtsController.resetSdk()
    }

    val sdkStatus: SdkStatus get() = AtsController.getSdkStatus()

    fun setHasConsentForNoLegislation(hasConsentForNoLegislation: Boolean) {
        AtsController.setHasConsentForNoLegislation(hasConsentForNoLegislation)
    }

    fun hasConsentForNoLegislation(): Boolean {
        return AtsController.hasConsentForNoLegislation()
    }

    val sdkVersion: String get() = AtsController.getSdkVersion()

    /**
     * These two forwards are private, so deal id requests and SDK callback registration can only
     * be reached from inside this object.
     */
    private fun requestDealIds(identifier: LRDealIdentifier, callback: DealIdCallback) {
        AtsController.requestDealIds(identifier, callback)
    }

    private fun registerCallback(callback: SdkCallback) {
        AtsController.registerCallback(callback)
    }
}

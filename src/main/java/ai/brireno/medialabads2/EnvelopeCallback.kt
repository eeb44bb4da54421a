/*
 * A function object called with either an envelope or an error. A non-null envelope is saved
 * through the manager's envelope repository and tracked as received; otherwise the error's
 * message, which may be null, is tracked as a failure.
 */
package ai.brireno.medialabads2

/**
 * Receives the SelmeMex envelope requested by SelmeMexManager and stores it for the ad requests.
 */
internal class EnvelopeCallback(private val manager: SelmeMexManager) : (String?, Exception?) -> Unit {
    override fun invoke(envelope: String?, error: Exception?) {
        // This entry is written only when manager.events is non-null, and it records only whether
        // an envelope came, never the envelope itself.
        manager.events?.add("Envelope received:${envelope != null} err:$error")
        if (envelope != null) {
            manager.envelopeRepository.saveEnvelope(envelope)
            manager.analytics.track(eventName = "SelmeMex Envelope Received")
        } else {
            manager.analytics.track(eventName = "SelmeMex Envelope Failed", error = error?.message)
        }
    }
}

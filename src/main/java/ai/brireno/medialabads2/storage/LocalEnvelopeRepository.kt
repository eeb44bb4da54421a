/*
 * Keeps the envelope in a field in memory only, so it does not survive process restarts.
 */
package ai.brireno.medialabads2.storage

import javax.inject.Singleton

@Singleton
class LocalEnvelopeRepository : EnvelopeRepository {
    private var savedEnvelope: String? = null
    override fun getEnvelope(): String? = savedEnvelope

    override fun saveEnvelope(envelope: String?) {
        savedEnvelope = envelope
    }
}

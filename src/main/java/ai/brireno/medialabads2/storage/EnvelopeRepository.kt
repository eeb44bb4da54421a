/*
 * Contract for reading and storing one nullable envelope string.
 */
package ai.brireno.medialabads2.storage

interface EnvelopeRepository {
    fun getEnvelope(): String?
    fun saveEnvelope(envelope: String?)
}

/*
 * Lets SDK classes save and read string properties by key; LocalPropertyRepository backs it with
 * SharedPreferences.
 */
package ai.brireno.medialabads2.storage

/**
 * Keeps SDK properties (publisher uid, identity envelopes ...) across sessions; a null value
 * removes the property.
 */
interface PropertyRepository {
    fun saveProperty(key: String, value: String?)
    /**
     * Returns null for a key that was never saved or was removed by saving null.
     */
    fun getProperty(key: String): String?
}

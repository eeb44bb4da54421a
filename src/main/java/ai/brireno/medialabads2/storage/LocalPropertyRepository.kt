/*
 * Stores string properties as SharedPreferences entries, one per key. Saving null removes the
 * entry, and getProperty returns null for any missing key.
 */
package ai.brireno.medialabads2.storage

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocalPropertyRepository @Inject constructor(
    private val preferences: SharedPreferences
) : PropertyRepository {

    override fun saveProperty(key: String, value: String?) {
        // The final apply() commits to memory at once and writes to disk asynchronously, so an
        // immediate getProperty already sees the new value.
        preferences.edit().apply {
            if (value == null) remove(key) else putString(key, value)
        }.apply()
    }

    override fun getProperty(key: String): String? = preferences.getString(key, null)
}

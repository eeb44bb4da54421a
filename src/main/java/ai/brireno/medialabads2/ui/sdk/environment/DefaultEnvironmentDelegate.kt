/*
 * Reads and writes the chosen backend environment in SharedPreferences. The getter tries three
 * sources in order: a stored custom base URL, then the stored index looked up in ENVIRONMENTS,
 * then the entry at DEFAULT_ENVIRONMENT_VALUE. The setter stores the index and deletes the custom
 * URL in one edit.
 */
package ai.brireno.medialabads2.ui.sdk.environment

import ai.brireno.medialabads2.data.DEFAULT_ENVIRONMENT_VALUE
import ai.brireno.medialabads2.data.ENVIRONMENTS
import ai.brireno.medialabads2.data.ENVIRONMENT_KEY
import ai.brireno.medialabads2.data.MLEnvironment
import android.content.SharedPreferences

/**
 * The backend environment chosen in the debug options, stored as its index under
 * [ENVIRONMENT_KEY]; an unknown index means the default one. A server given by its base URL under
 * [ENVIRONMENT_URL_KEY] (for example a local test server) wins until an environment is chosen.
 */
class DefaultEnvironmentDelegate(private val preferences: SharedPreferences) {

    /**
     * Example: with a URL stored, the result is a "Custom" environment whose index is
     * ENVIRONMENTS.size, one past the last list position. With no URL and a stored index of 7 in a
     * shorter list, getOrNull gives null and the default entry is returned.
     */
    var selectedEnv: MLEnvironment
        get() = preferences.getString(ENVIRONMENT_URL_KEY, null)?.let { MLEnvironment(ENVIRONMENTS.size, "Custom", it) }
            ?: ENVIRONMENTS.getOrNull(preferences.getInt(ENVIRONMENT_KEY, DEFAULT_ENVIRONMENT_VALUE))
            ?: ENVIRONMENTS[DEFAULT_ENVIRONMENT_VALUE]
        set(value) {
            // Removing the URL key in the same edit is what lets the stored index take effect,
            // because the getter checks the URL first.
            preferences.edit().putInt(ENVIRONMENT_KEY, value.index).remove(ENVIRONMENT_URL_KEY).apply()
        }

    companion object {
        const val ENVIRONMENT_URL_KEY = "ai.brireno.settings.ENVIRONMENT_URL"
    }
}

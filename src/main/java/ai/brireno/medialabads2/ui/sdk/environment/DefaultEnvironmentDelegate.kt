package ai.brireno.medialabads2.ui.sdk.environment

import ai.brireno.medialabads2.data.DEFAULT_ENVIRONMENT_VALUE
import ai.brireno.medialabads2.data.ENVIRONMENTS
import ai.brireno.medialabads2.data.ENVIRONMENT_KEY
import ai.brireno.medialabads2.data.MLEnvironment

import android.content.SharedPreferences

/**
 * The ads server environment chosen in the SDK preferences: the index stored under
 * ENVIRONMENT_KEY (production when unset or unknown), or a server given by its base URL under
 * ENVIRONMENT_URL_KEY (for example a local test server).
 */
class DefaultEnvironmentDelegate(private val preferences: SharedPreferences) {

    val selectedEnv: MLEnvironment
        get() {
            preferences.getString(ENVIRONMENT_URL_KEY, null)?.let {
                return MLEnvironment(ENVIRONMENTS.size, "Custom", it)
            }
            val index = preferences.getInt(ENVIRONMENT_KEY, DEFAULT_ENVIRONMENT_VALUE)
            return ENVIRONMENTS.getOrNull(index) ?: ENVIRONMENTS[DEFAULT_ENVIRONMENT_VALUE]
        }

    companion object {
        const val ENVIRONMENT_URL_KEY = "ai.brireno.settings.ENVIRONMENT_URL"
    }
}

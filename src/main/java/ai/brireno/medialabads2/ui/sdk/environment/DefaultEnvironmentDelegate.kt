package ai.brireno.medialabads2.ui.sdk.environment

import ai.brireno.medialabads2.data.DEFAULT_ENVIRONMENT_VALUE
import ai.brireno.medialabads2.data.ENVIRONMENTS
import ai.brireno.medialabads2.data.ENVIRONMENT_KEY
import ai.brireno.medialabads2.data.MLEnvironment
import android.content.SharedPreferences

/**
 * The backend environment chosen in the debug options, stored as its index under
 * [ENVIRONMENT_KEY]; an unknown index means the default one.
 */
class DefaultEnvironmentDelegate(private val preferences: SharedPreferences) {

    var selectedEnv: MLEnvironment
        get() = ENVIRONMENTS.getOrNull(preferences.getInt(ENVIRONMENT_KEY, DEFAULT_ENVIRONMENT_VALUE))
            ?: ENVIRONMENTS[DEFAULT_ENVIRONMENT_VALUE]
        set(value) {
            preferences.edit().putInt(ENVIRONMENT_KEY, value.index).apply()
        }
}

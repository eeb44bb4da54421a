package ai.brireno.medialabanalytics

import android.content.SharedPreferences

import androidx.core.content.edit

import java.util.UUID

/**@suppress*/

class UidPreferences(
    private val preferences: SharedPreferences
) {

    /**
     * A uid read from the legacy key is returned but not copied under this key.
     */
    private val uidKey = "ai.brireno.medialabanalytics.UID"
    // uid stored by the older auth module, used when no uid of our own exists yet
    private val legacyUidKey = "ai.brireno.medialabauth.uid"

    /**
     * Order: our own key, then the legacy key, then a new random UUID; onNewUidCreated fires only
     * in the last case.
     */
    fun getUid(onNewUidCreated: (String) -> Unit = {}): String {
        return preferences
            .getString(uidKey, preferences.getString(legacyUidKey, null))
            ?: UUID.randomUUID().toString().apply {
                // Applied asynchronously, so the value may not be on disk yet if the process dies
                // right after.
                preferences.edit(commit = false) {
                    putString(uidKey, this@apply)
                }
                onNewUidCreated(this@apply)
            }
    }
}

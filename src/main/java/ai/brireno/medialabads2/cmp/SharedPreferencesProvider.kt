/*
 * Returns the app's default SharedPreferences for a context, so SDK code that needs that shared
 * preference file obtains it through one injectable method.
 */
package ai.brireno.medialabads2.cmp

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's default preferences: the consent platform writes the IAB TCF keys there, and the SDK
 * keeps its own "ai.brireno." keys beside them.
 */
class SharedPreferencesProvider {
    fun get(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}

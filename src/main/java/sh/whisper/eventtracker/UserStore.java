/*
 * Eager singleton over a private SharedPreferences file. Until init has run, every setter does
 * nothing and getUserId returns null, so init must come first. All methods synchronize on the one
 * instance, so reads and writes from different threads do not interleave.
 */
package sh.whisper.eventtracker;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * What the event tracker keeps about the user across runs: the user id, the last super
 * properties, and when the app last came to the foreground and went to the background.
 */
class UserStore {
  private static final String PREFS = "sh.whisper.eventtracker.user";
  static final String KEY_USER_ID = "user_id";
  static final String KEY_SUPER_PROPERTIES = "super_properties";
  static final String KEY_LAST_RESUMED = "last_resumed";
  static final String KEY_LAST_PAUSED = "last_paused";

  private static final UserStore instance = new UserStore();

  private SharedPreferences prefs;

  private UserStore() {
  }

  static UserStore getInstance() {
    return instance;
  }

  synchronized void init(Context context) {
    if (prefs == null) {
      // Uses the application context so the preferences do not hold an activity; later init calls
      // keep the first file.
      prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
  }

  synchronized void setUserId(String userId) {
    // apply writes to disk asynchronously, but a read right after already sees the new value in
    // memory.
    if (prefs != null) prefs.edit().putString(KEY_USER_ID, userId).apply();
  }

  synchronized String getUserId() {
    return prefs == null ? null : prefs.getString(KEY_USER_ID, null);
  }

  synchronized void setSuperProperties(JSONObject superProperties) {
    // A null object leaves the previously stored properties in place.
    if (prefs != null && superProperties != null) {
      prefs.edit().putString(KEY_SUPER_PROPERTIES, superProperties.toString()).apply();
    }
  }

  synchronized void onAppResumed() {
    // Wall-clock milliseconds, so a change to the device clock shifts these stamps.
    if (prefs != null) prefs.edit().putLong(KEY_LAST_RESUMED, System.currentTimeMillis()).apply();
  }

  synchronized void onAppPaused() {
    if (prefs != null) prefs.edit().putLong(KEY_LAST_PAUSED, System.currentTimeMillis()).apply();
  }
}

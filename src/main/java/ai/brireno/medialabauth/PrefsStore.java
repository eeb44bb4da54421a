/*
 * Keeps the library's strings in the app's default SharedPreferences through one static handle.
 * initialize must run before any other method, or getPrefs returns null and every read throws.
 * Every write goes through putValue, which commits synchronously and reports a failed commit to
 * BrireNoAuth listeners. Settings get a key prefix, so they can share the file with the other
 * keys.
 */
package ai.brireno.medialabauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import java.util.Map;

/**
 * The PrefsStore class wraps SharedPreferences
 */
class PrefsStore {

    private static SharedPreferences prefs;

    static void initialize(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    static SharedPreferences getPrefs() {
        return prefs;
    }

    static void setWhisperUid(String uid) {
        putValue("sh.whisper.uid", uid);
    }

    static String getWhisperUid() {
        return getPrefs().getString("sh.whisper.uid", null);
    }

    static String getStoredUid() {//left here for migration reasons
        return getPrefs().getString("ai.brireno.medialabauth.uid", null);
    }

    /**
     * Copies the uid from the older key into the newer one only when the newer key is empty and
     * the older one has a value, and returns true only then. The older key is left in place.
     */
    static boolean migrateUid() {
        if (getWhisperUid() == null) {//if there is no sh.whisper.uid
            String existingUid = getStoredUid();
            if (existingUid != null) {
                setWhisperUid(existingUid);
                return true;
            }
        }
        return false;
    }

    static void setDeviceSha1(String deviceId) {
        putValue("ai.brireno.medialabauth.device_sha1", deviceId);
    }

    static String getDeviceSha1() {
        return getPrefs().getString("ai.brireno.medialabauth.device_sha1", null);
    }

    static void setPrivateKey(String privateKey) {
        putValue("ai.brireno.medialabauth.private_key", privateKey);
    }

    static String getPrivateKey() {
        return getPrefs().getString("ai.brireno.medialabauth.private_key", "");
    }

    static void setPublicKey(String publicKey) {
        putValue("ai.brireno.medialabauth.public_key", publicKey);
    }

    static String getPublicKey() {
        return getPrefs().getString("ai.brireno.medialabauth.public_key", "");
    }

    static void setSessionToken(String sessionToken) {
        putValue("ai.brireno.medialabauth.session_token", sessionToken);
    }

    static String getSessionToken() {
        return getPrefs().getString("ai.brireno.medialabauth.session_token", "");
    }

    static void putValue(String key, String value) {
        // commit blocks until the write finishes and returns whether it succeeded, which is what
        // lets a failure be detected here.
        boolean isSuccess = getPrefs().edit().putString(key, value).commit();
        if (!isSuccess) {
            BrireNoAuth.getInstance().notifyListeners("Auth Failed Preference Store", new Pair[0]);
        }
    }

    static void saveSettings(Map<String, String> settings) {
        for (String key : settings.keySet()) {
            // A setting named theme is stored under ai.brireno.medialabauth.setting_theme, which
            // is the key getSetting reads for theme.
            putValue("ai.brireno.medialabauth.setting_" + key, settings.get(key));
        }
    }

    static String getSetting(String key) {
        return getPrefs().getString("ai.brireno.medialabauth.setting_" + key, null);
    }
}

/*
 * Reads two server-set flags from the default preferences, falling back to fixed defaults when the
 * server has not written them yet.
 */
package sh.whisper.data;

/**
 * Server-controlled switches, kept in the default preferences: how many contacts a secret whisper
 * goes to, and whether banner ads take AppMonet bids.
 */
public class FeatureFlags {
    public static final String KEY_SECRET_WHISPER_COUNT = "secret_whisper_count";
    public static final String KEY_APP_MONET_ENABLED = "app_monet_enabled";

    public static int getSecretWhisperCount() {
        // An absent key gives 3 contacts; FeatureGate treats a count of 0 or less as the feature
        // being off.
        return WhisperPreferences.getPreferences().getInt(KEY_SECRET_WHISPER_COUNT, 3);
    }

    public static boolean isAppMonetEnabled() {
        return WhisperPreferences.getPreferences().getBoolean(KEY_APP_MONET_ENABLED, false);
    }
}

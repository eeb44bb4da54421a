/*
 * Treats the secret whisper as on whenever the flag's contact count is positive, the default of 3
 * included.
 */
package sh.whisper.remote;

import android.content.Context;

import sh.whisper.data.FeatureFlags;

/** Whether the secret whisper is on for this user: the flags give it a non-zero contact count. */
public class FeatureGate {
    public static boolean isAllowed(Context context) {
        return FeatureFlags.getSecretWhisperCount() > 0;
    }
}

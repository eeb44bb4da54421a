/*
 * Thin static wrappers over android.util.Log at debug, info and error levels; nothing is filtered
 * here, so every call reaches Log.
 */
package ai.brireno.medialabads;

import android.util.Log;

/**
 * Log output of the ad SDK, written to logcat under the caller's tag.
 */
class Logger {

    private Logger() {
    }

    static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    static void info(String tag, String message) {
        Log.i(tag, message);
    }

    static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

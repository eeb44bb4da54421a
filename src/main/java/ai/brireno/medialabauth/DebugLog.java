/*
 * Wraps android.util.Log calls behind the static debugEnabled flag, which starts false, so nothing
 * is logged until other code sets it to true.
 */
package ai.brireno.medialabauth;

import android.util.Log;

class DebugLog {
    static boolean debugEnabled;

    static void verbose(String tag, String message) {
        if (debugEnabled) {
            Log.v(tag, message);
        }
    }

    static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    static void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, message);
        }
    }

    static void error(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }
}

/*
 * Sends every message to logcat through one private println, which checks the switch and fills in
 * missing values. Each group of methods maps many names onto one priority.
 */
package sh.whisper.util;

import android.util.Log;

/**
 * The app's logger: every tag/message pair goes to android.util.Log at the level its name says.
 * The single letters follow Log's own (d, e, i, v, w); a, b and c are the debug-level traces that
 * the older classes left behind. Messages are dropped when logging is switched off.
 */
public class Logger2 {

    /**
     * The switch is volatile, so turning logging off on one thread silences calls on every thread.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static void println(int priority, String tag, String message) {
        if (!enabled) return;
        // A null tag becomes "Whisper" and a null message the text "null", so a call with missing
        // values still logs a line.
        Log.println(priority, tag == null ? "Whisper" : tag, message == null ? "null" : message);
    }

    public static void v(String tag, String message) { println(Log.VERBOSE, tag, message); }
    public static void verbose(String tag, String message) { println(Log.VERBOSE, tag, message); }

    public static void d(String tag, String message) { println(Log.DEBUG, tag, message); }
    public static void debug(String tag, String message) { println(Log.DEBUG, tag, message); }
    public static void logDebug(String tag, String message) { println(Log.DEBUG, tag, message); }
    public static void log(String tag, String message) { println(Log.DEBUG, tag, message); }
    public static void a(String tag, String message) { println(Log.DEBUG, tag, message); }
    public static void b(String tag, String message) { println(Log.DEBUG, tag, message); }
    public static void c(String tag, String message) { println(Log.DEBUG, tag, message); }

    public static void i(String tag, String message) { println(Log.INFO, tag, message); }
    public static void info(String tag, String message) { println(Log.INFO, tag, message); }
    public static void logMessage(String tag, String message) { println(Log.INFO, tag, message); }

    public static void w(String tag, String message) { println(Log.WARN, tag, message); }
    public static void warn(String tag, String message) { println(Log.WARN, tag, message); }
    public static void warning(String tag, String message) { println(Log.WARN, tag, message); }

    public static void e(String tag, String message) { println(Log.ERROR, tag, message); }
    public static void error(String tag, String message) { println(Log.ERROR, tag, message); }
    public static void logError(String tag, String message) { println(Log.ERROR, tag, message); }

    /** Something that must not happen: logged at the highest level. */
    public static void fail(String tag, String message) { println(Log.ASSERT, tag, message); }
}

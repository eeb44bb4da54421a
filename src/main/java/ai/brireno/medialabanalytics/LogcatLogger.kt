/*
 * Logger for the analytics library in which every level, errors included, is gated by one flag set
 * through setLoggingEnabled. The flag is volatile, so a change made on one thread is seen by the
 * next log call on any other thread.
 */
package ai.brireno.medialabanalytics

import android.util.Log
import androidx.annotation.RestrictTo

/**
 * Writes to logcat only while logging is switched on (see [LogcatSwitch]); off by default.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object LogcatLogger : Logger {
    @Volatile
    private var loggingEnabled = false

    @JvmStatic
    fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    override fun e(tag: String, msg: String) {
        if (loggingEnabled) Log.e(tag, msg)
    }

    override fun d(tag: String, msg: String) {
        if (loggingEnabled) Log.d(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        if (loggingEnabled) Log.i(tag, msg)
    }

    override fun v(tag: String, msg: String) {
        if (loggingEnabled) Log.v(tag, msg)
    }
}

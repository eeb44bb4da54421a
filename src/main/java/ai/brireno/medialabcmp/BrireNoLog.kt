/*
 * Singleton wrapper over android.util.Log with one shared switch that gates the two chattier
 * levels.
 */
package ai.brireno.medialabcmp

import android.util.Log
import androidx.annotation.RestrictTo

/**
 * Logcat output of the CMP SDK: error lines always, info and verbose lines only while
 * [loggingEnabled] is on (off by default).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object BrireNoLog {
    /**
     * Volatile so a toggle made on one thread is seen by logging calls on any other thread without
     * locking.
     */
    @Volatile
    var loggingEnabled = false

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (loggingEnabled) Log.i(tag, msg)
    }

    fun v(tag: String, msg: String) {
        if (loggingEnabled) Log.v(tag, msg)
    }
}

/*
 * One mutable flag, shared by every caller in the process, decides whether d, i and v reach
 * logcat; e ignores it.
 */
package ai.brireno.medialabads2.util

import android.util.Log

/**
 * The SDK's logger. Errors always reach logcat; debug, info and verbose lines only while
 * loggingEnabled is set (it also raises the HTTP body logging of the SDK's clients).
 */
object BrireNoLog {
    /**
     * Defaults to false, so only errors appear until something sets it.
     */
    var loggingEnabled = false

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun d(tag: String, msg: String) {
        if (loggingEnabled) Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (loggingEnabled) Log.i(tag, msg)
    }

    fun v(tag: String, msg: String) {
        if (loggingEnabled) Log.v(tag, msg)
    }
}

/*
 * The tag is the receiver's runtime class, so subclasses log under their own names.
 */
package com.renlarix.sdk

import android.util.Log

/**
 * Debug log line tagged with the receiver's class name.
 */
fun Any.logDebug(message: String) {
    Log.d(javaClass.simpleName, message)
}

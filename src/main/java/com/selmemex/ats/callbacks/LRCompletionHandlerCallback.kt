/*
 * Declares a single-method callback taking a success flag and a nullable LRError; callers can pass
 * a lambda.
 */
package com.selmemex.ats.callbacks

import com.selmemex.ats.LRError

fun interface LRCompletionHandlerCallback {
    fun invoke(success: Boolean, error: LRError?)
}

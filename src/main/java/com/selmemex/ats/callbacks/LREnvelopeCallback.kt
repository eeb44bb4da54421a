/*
 * Declares a single-method callback taking a nullable Envelope and a nullable LRError; callers can
 * pass a lambda.
 */
package com.selmemex.ats.callbacks

import com.selmemex.ats.LRError
import com.selmemex.ats.model.Envelope

fun interface LREnvelopeCallback {
    fun invoke(envelope: Envelope?, error: LRError?)
}

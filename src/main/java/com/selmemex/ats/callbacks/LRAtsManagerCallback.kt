/*
 * Declares a listener with two methods: one receives an LRError, the other an LREvent.
 */
package com.selmemex.ats.callbacks

import com.selmemex.ats.LRError
import com.selmemex.ats.model.LREvent

interface LRAtsManagerCallback {
    fun didReceiveError(error: LRError)

    fun eventFired(event: LREvent)
}

/*
 * Implementations decide where each line goes; every level takes the same tag and message pair,
 * and nothing here filters by level.
 */
package ai.brireno.medialabanalytics

import androidx.annotation.RestrictTo

/**
 * Log sink of the SDK: error, debug, info and verbose lines, each with a tag.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface Logger {
    fun e(tag: String, msg: String)
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun v(tag: String, msg: String)
}

/*
 * Tagged logging at error, debug, info and verbose levels.
 */
package ai.brireno.medialabads2.util

interface MLLogger {
    fun e(tag: String, msg: String)
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun v(tag: String, msg: String)
}

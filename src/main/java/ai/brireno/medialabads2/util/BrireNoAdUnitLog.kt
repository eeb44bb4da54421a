/*
 * Implements MLLogger by sending every message both to BrireNoLog and to the event container keyed
 * by the ad name. Example: ad name "banner1", tag "Load" and message "ok" give "[banner1] ok" to
 * BrireNoLog under tag Load, and "[banner1] Load: ok" to the container.
 */
package ai.brireno.medialabads2.util

/**
 * Logger of one ad unit (or ad scope): each line is prefixed with the ad name, goes to BrireNoLog
 * and is kept in the event container registered under that name.
 */
class BrireNoAdUnitLog(
    private val adNameForLog: String,
    private val globalEventContainer: GlobalEventContainer
) : MLLogger {

    private fun line(tag: String, msg: String) = "[$adNameForLog] $tag: $msg"

    override fun e(tag: String, msg: String) {
        // BrireNoLog applies its own gating to each level, but the container copy is recorded at
        // every level, even while logcat output is off.
        BrireNoLog.e(tag, "[$adNameForLog] $msg")
        globalEventContainer.logEvent(adNameForLog, line(tag, msg))
    }

    override fun d(tag: String, msg: String) {
        BrireNoLog.d(tag, "[$adNameForLog] $msg")
        globalEventContainer.logEvent(adNameForLog, line(tag, msg))
    }

    override fun i(tag: String, msg: String) {
        BrireNoLog.i(tag, "[$adNameForLog] $msg")
        globalEventContainer.logEvent(adNameForLog, line(tag, msg))
    }

    override fun v(tag: String, msg: String) {
        BrireNoLog.v(tag, "[$adNameForLog] $msg")
        globalEventContainer.logEvent(adNameForLog, line(tag, msg))
    }
}

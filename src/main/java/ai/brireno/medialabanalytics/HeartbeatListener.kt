/*
 * Notified before each heartbeat is sent and again when its request completes.
 */
package ai.brireno.medialabanalytics

interface HeartbeatListener {
    fun onHeartbeat()
    fun onHeartbeatCompleted(success: Boolean)
}

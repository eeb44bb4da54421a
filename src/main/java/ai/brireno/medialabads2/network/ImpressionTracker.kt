/*
 * Single-call contract for recording an impression, optionally tied to a bid id.
 */
package ai.brireno.medialabads2.network

internal interface ImpressionTracker {
    fun track(anaBidId: String?)
}

/*
 * A single-method callback, so a lambda can serve as one; it receives MuteView's new muted state.
 */
package ai.brireno.medialabads2.video.internal

fun interface MuteViewListener {
    fun onMuteEvent(isMuted: Boolean)
}

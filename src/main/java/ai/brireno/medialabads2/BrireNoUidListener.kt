/*
 * Callback that receives a uid, which may be null.
 */
package ai.brireno.medialabads2

interface BrireNoUidListener {
    fun onUidReady(uid: String?)
}

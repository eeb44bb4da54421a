/*
 * Holds a targeting map that setTargeting replaces whole, where null simply clears it, and
 * targeting returns a read-only copy.
 */
package ai.brireno.medialabads2.banners.internal

import java.util.HashMap

class TargetingDelegate {

    val targeting: Map<String, String>
        get() { return targetingMap.toMap() }

    private val targetingMap = HashMap<String, String>()

    fun setTargeting(targeting: Map<String, String>?) {
        targetingMap.clear()
        targeting?.run {
            targetingMap.putAll(targeting)
        }
    }
}

/*
 * Keeps one AnaBidManager per name, created on first lookup. Each method is @Synchronized on the
 * map instance, so lookups and removals do not interleave. Removing an entry only drops it from
 * the map; the manager itself is not told.
 */
package ai.brireno.medialabads2.ana

import ai.brireno.medialabads2.util.BrireNoLog

internal open class AnaBidManagerMap {

    internal val bidManagers: MutableMap<String, AnaBidManager> = mutableMapOf()

    @Synchronized
    internal fun destroy() {
        BrireNoLog.v("AnaBidManagerMap", "destroy")
        bidManagers.clear()
    }
    
    @Synchronized
    internal fun destroyBidManagerByName(name: String) {
        BrireNoLog.v("AnaBidManagerMap", "destroyBidManagerByName - $name")
        bidManagers.remove(name)
    }

    @Synchronized
    internal fun getBidManagerByName(name: String): AnaBidManager {
        var bidManager = bidManagers[name]
        if (bidManager == null) {
            BrireNoLog.v("AnaBidManagerMap", "Creating new bid manager for $name")
            bidManager = AnaBidManager()
            bidManagers[name] = bidManager
        }
        return bidManager
    }

    companion object
}

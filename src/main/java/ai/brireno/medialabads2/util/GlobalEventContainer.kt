package ai.brireno.medialabads2.util

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GlobalEventContainer @Inject constructor() {

    // Event collection is disabled: no container is created
    fun getOrInitContainer(tag: String, size: Int? = null): ObservableEventContainer? {
        return null
    }

    // Event collection is disabled: nothing is logged
    fun logEvent(tag: String, element: String): Boolean {
        return false
    }

    companion object {
        private val containers = mutableMapOf<String, ObservableEventContainer>()

        /**
         * Returns a copy, so callers cannot change the shared map through it.
         */
        fun getRegisteredTags(): List<String> {
            return containers.keys.toMutableList()
        }
    }
}

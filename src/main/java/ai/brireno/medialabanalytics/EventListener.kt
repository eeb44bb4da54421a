/*
 * Callback that receives each tracked event's name and the caller's own properties.
 */
package ai.brireno.medialabanalytics

import com.google.gson.JsonObject

interface EventListener {
    fun onEvent(
        event: String,
        properties: JsonObject?
    )
}

/*
 * Receives a named event, with optional Bundle properties that default to null.
 */
package ai.brireno.medialabads2

import android.os.Bundle

public interface EventListener {
    public fun onEvent(event: String, properties: Bundle? = null)
}

/*
 * Hands out a new, empty AdActivityRegistry on each call, as a zero-argument function.
 */
package app.ads.internal

import ai.brireno.medialabads2.AdActivityRegistry

internal object AdActivityRegistryFactory : Function0<AdActivityRegistry> {
    override fun invoke(): AdActivityRegistry {
        return AdActivityRegistry()
    }
}

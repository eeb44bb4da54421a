/*
 * Acts as a no-argument factory that builds a new AdActivityProvider on every call.
 */
package app.ads.internal

import ai.brireno.medialabads2.di.AdActivityProvider

internal object AdActivityProviderFactory : () -> AdActivityProvider {
    override fun invoke() = AdActivityProvider()
}

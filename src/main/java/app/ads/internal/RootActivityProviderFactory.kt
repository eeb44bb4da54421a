/*
 * Singleton factory where each call returns a new RootActivityProvider instance.
 */
package app.ads.internal

import ai.brireno.medialabads2.di.RootActivityProvider

object RootActivityProviderFactory : () -> RootActivityProvider {
    override fun invoke(): RootActivityProvider {
        return RootActivityProvider()
    }
}

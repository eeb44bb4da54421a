/*
 * Clears the stored email by nulling it on the user and removing its saved preference.
 */
package app.ads.internal

import ai.brireno.medialabads2.BrireNoAdsSdkManager

class ClearEmailAction(private val manager: BrireNoAdsSdkManager): () -> Unit {
    override fun invoke() {
        manager.user.email = null
        manager.removePreference("ai.brireno.email_address")
    }
}

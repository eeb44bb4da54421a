/*
 * Clears the stored phone number by nulling it on the user and removing its saved preference.
 */
package app.ads.internal

import ai.brireno.medialabads2.BrireNoAdsSdkManager

class ClearPhoneNumberAction(private val manager: BrireNoAdsSdkManager): () -> Unit {
    override fun invoke() {
        manager.user.phone = null
        manager.removePreference("ai.brireno.phone_number")
    }
}

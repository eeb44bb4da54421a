/*
 * Holds the inputs for one initialization call: the app context, consent flags, and an optional
 * email or phone, each marked by the flag of its source.
 */
package ai.brireno.medialabads2

import android.content.Context

internal data class InitRequest(
    val context: Context,
    val fromCMP: Boolean = false,
    val isConsentRequired: Boolean? = null,
    val forceSetHasConsentForNoLegislation: Boolean? = null,
    val forceTestConsents: Boolean? = null,
    val fromEmail: Boolean = false,
    val email: String? = null,
    val fromPhone: Boolean = false,
    val phone: String? = null
)

/*
 * Value type holding non-null purposes and vendors strings.
 */
package ai.brireno.medialabcmp.model

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class ParsedConsent(
    val purposes: String,
    val vendors: String
)

/*
 * Maps integer requirement codes to named sets.
 */
package ai.brireno.medialabcmp.model

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
enum class RequirementSet(val value: Int) {
    UNKNOWN(-1),
    NONE(0),
    GDPR(1),
    CCPA(2);

    companion object {
        /**
         * This searches linearly, so an unmatched code such as 7 gives UNKNOWN, the same as -1.
         */
        internal fun fromInt(value: Int) = RequirementSet.values().firstOrNull { value == it.value } ?: UNKNOWN
    }
}

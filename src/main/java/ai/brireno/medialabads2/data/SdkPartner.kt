/*
 * Lists the SDK partner kinds. fromString maps text to one of them by its constant name.
 */
package ai.brireno.medialabads2.data

import androidx.annotation.RestrictTo

/**
 * The type of SDK partner
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
enum class SdkPartner {
    AMAZON,
    UNKNOWN;

    companion object {
        /**
         * The match ignores case, so "amazon" gives AMAZON, and null or unmatched text gives
         * UNKNOWN.
         */
        fun fromString(value: String?): SdkPartner {
            values().forEach {
                if (it.toString().equals(value, ignoreCase = true)) {
                    return it
                }
            }

            return UNKNOWN
        }
    }
}

/*
 * Lists user genders whose text form is lowercase, with NONE printing as empty.
 */
package ai.brireno.medialabads2.data

import java.util.Locale

enum class UserGender {
    NONE, MALE, FEMALE, OTHER;

    override fun toString(): String =
        when {
            this == NONE -> ""
            else -> super.toString().lowercase(Locale.US)
        }

    companion object {
        @JvmStatic
        fun fromString(value: String?): UserGender {
            values().forEach {
                if (it.toString().equals(value, ignoreCase = true)) {
                    return it
                }
            }

            return NONE
        }
    }
}

/*
 * Cleans a phone string and accepts it only if it is a global number of at least ten characters,
 * matches Android's phone pattern and parses as a US number. Failures throw
 * PhoneValidationException, or its NonUsPhoneNumber subtype when only the US check fails.
 */
package ai.brireno.medialabads2.util

import android.telephony.PhoneNumberUtils
import android.util.Patterns

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

internal object PhoneSanitizer {
    private fun isUsNumber(number: String): Boolean {
        return when {
            // Service codes starting with # or * never count as US numbers.
            number.startsWith("#") || number.startsWith("*") -> false
            else -> {
                with (PhoneNumberUtil.getInstance()) {
                    try {
                        // With US as the default region, a number without a plus sign gets country
                        // code 1, and any parse error counts as non-US.
                        parseAndKeepRawInput(number, "US").countryCode == getCountryCodeForRegion("US")
                    } catch (e: NumberParseException) {
                        false
                    }
                }
            }
        }


    }

    fun isPhoneNumberValid(phone: String): Boolean {
        return Patterns.PHONE.matcher(phone).matches()
    }

    internal fun sanitize(phone: String?): String {
        return when {
            phone.isNullOrEmpty() -> throw PhoneValidationException("Phone field can not be empty")
            else -> phone
                .replace("[()\\s-]+".toRegex(), "")
                .replace("+1", "")
                .let {
                    when {
                        PhoneNumberUtils.isGlobalPhoneNumber(it) == false || it.length < 10 || isPhoneNumberValid(
                            it
                        ).not() -> throw PhoneValidationException("Not a phone number")
                        isUsNumber(it) == false -> throw NonUsPhoneNumber("Non US phone number")
                        else -> it
                    }
                }
        }
    }

}

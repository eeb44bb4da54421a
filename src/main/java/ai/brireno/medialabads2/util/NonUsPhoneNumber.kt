/*
 * PhoneValidationException subtype that PhoneSanitizer throws for non-US numbers.
 */
package ai.brireno.medialabads2.util

internal class NonUsPhoneNumber(override val message: String? = null) : PhoneValidationException()

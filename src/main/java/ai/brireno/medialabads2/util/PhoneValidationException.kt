/*
 * Open base exception for phone checks, extended by NonUsPhoneNumber.
 */
package ai.brireno.medialabads2.util

internal open class PhoneValidationException(override val message: String? = null) : Exception()

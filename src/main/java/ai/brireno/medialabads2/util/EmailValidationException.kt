/*
 * Exception thrown by EmailSanitizer, carrying a descriptive message.
 */
package ai.brireno.medialabads2.util

internal class EmailValidationException(override val message: String? = null) : Exception()

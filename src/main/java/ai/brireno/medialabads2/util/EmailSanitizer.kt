/*
 * Normalizes an email: null or empty input throws EmailValidationException, then all whitespace is
 * removed and the text lowercased before Android's email pattern is checked.
 */
package ai.brireno.medialabads2.util

import android.util.Patterns

import java.util.Locale

internal object EmailSanitizer {
   internal fun sanitize(email: String?): String {
       return when {
           email.isNullOrEmpty() -> throw EmailValidationException("Email field can not be empty")
           else -> email.replace("\\s".toRegex(), "").lowercase(Locale.ROOT).let {
               when {
                   Patterns.EMAIL_ADDRESS.matcher(it).matches() == false -> throw EmailValidationException("Invalid email")
                   else -> it
               }
           }
       }
   }
}

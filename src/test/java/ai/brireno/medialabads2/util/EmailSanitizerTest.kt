/*
 * Checks that EmailSanitizer trims, removes inner spaces and lowercases a valid address, and
 * throws EmailValidationException for null, empty or malformed input.
 */
package ai.brireno.medialabads2.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmailSanitizerTest {
    @Test
    fun sanitizesAndRejects() {
        assertEquals("jane.doe@example.com", EmailSanitizer.sanitize(" Jane.Doe @Example.com"))
        for (bad in listOf(null, "", "not-an-email")) {
            try {
                EmailSanitizer.sanitize(bad)
                throw AssertionError("accepted $bad")
            } catch (expected: EmailValidationException) {
            }
        }
    }
}

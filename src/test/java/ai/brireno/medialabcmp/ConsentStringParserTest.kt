/*
 * Checks that ConsentStringParser turns a TCF v1 string into two bit strings, one for purposes and
 * one for vendors, with one character per id counted from 1. Input that cannot be read gives two
 * empty strings. Inputs come from ConsentStrings.encode with purposes {1, 3} and a chosen highest
 * vendor id, vendor set and encoding.
 */
package ai.brireno.medialabcmp

import ai.brireno.medialabcmp.model.ParsedConsent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.servers.consent.ConsentStrings

/** Purpose and vendor consents read from TCF v1 strings, in both vendor encodings. */
@RunWith(RobolectricTestRunner::class)
class ConsentStringParserTest {
    private val parser = ConsentStringParser()

    private fun parse(max: Int, vendors: Set<Int>, range: Boolean = false, default: Boolean = false) =
        parser.processConsentString(ConsentStrings.encode(0, 7, 1, 180, setOf(1, 3), max, vendors, range, default))

    @Test
    fun readsBitFieldsAndRangeSections() {
        // Purposes 1 and 3 set out of 24 give 101 followed by 21 zeros.
        val purposes = "101" + "0".repeat(21)
        assertEquals(ParsedConsent(purposes, "010010"), parse(6, setOf(2, 5)))
        // ranges list the vendors that differ from the default
        assertEquals(ParsedConsent(purposes, "01110100"), parse(8, setOf(2, 3, 4, 6), range = true))
        // With default true, the listed ids 1, 7, 8 and 9 turn false and 2 to 6 stay true, giving
        // 011111000.
        assertEquals(ParsedConsent(purposes, "011111000"), parse(9, setOf(1, 7, 8, 9), range = true, default = true))
        // a range reaching past the highest vendor id is cut at it
        assertEquals(ParsedConsent(purposes, "111"), parse(3, (0..5).toSet(), range = true))
    }

    @Test
    fun unreadableStringsGiveNoConsent() {
        // A successful parse runs first, so the checks below show that a bad string returns no
        // leftover state from it.
        parse(6, setOf(2, 5))
        assertEquals(ParsedConsent("", ""), parser.processConsentString("%%%"))
        // cut before the vendor section
        val short = ConsentStrings.encode(0, 7, 1, 180, setOf(1), 6, setOf(2), false, false).take(20)
        assertEquals(ParsedConsent("", ""), parser.processConsentString(short))
    }
}

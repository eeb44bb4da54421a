/*
 * Mutable result of parsing a range section: the default, the declared count, then the entries in
 * the order they were read.
 */
package ai.brireno.medialabcmp

import androidx.annotation.RestrictTo

/**
 * The range section of a consent string: the consent every vendor has by default, and the entries
 * (single vendor ids or id ranges) that have the opposite.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class RangeSection {
    /** '0' or '1', as read from the bit string. */
    @JvmField
    var defaultConsent: Char = '0'

    /**
     * Count as declared in the bit string; entries is filled separately, so the two agree only if
     * the parser adds that many entries.
     */
    @JvmField
    var numEntries: Int = 0

    val entries = ArrayList<RangeEntry>()

    fun setDefaultConsent(consent: Char) {
        defaultConsent = consent
    }

    fun setNumEntries(count: Int) {
        numEntries = count
    }
}

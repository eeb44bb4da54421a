/*
 * Mutable holder filled while parsing; which of the id fields are set depends on singleOrRange.
 */
package ai.brireno.medialabcmp

import androidx.annotation.RestrictTo

/**
 * One range-section entry: '0' for a single vendor id, '1' for a start..end range; ids are kept as
 * their 16-bit binary strings.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class RangeEntry {
    /**
     * JvmField drops the generated setter, which would otherwise clash on the JVM with the
     * explicit setSingleOrRange below.
     */
    @JvmField
    var singleOrRange: Char = '0'

    var singleVendorId: String? = null
    var startVendorId: String? = null
    var endVendorId: String? = null

    fun setSingleOrRange(kind: Char) {
        singleOrRange = kind
    }
}

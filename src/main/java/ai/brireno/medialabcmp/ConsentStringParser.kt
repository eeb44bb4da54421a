/*
 * Turns a base64 consent string into purpose consents and a per-vendor bit string, returned as
 * ParsedConsent. processConsentString resets the result fields, decodes, and expands the bytes to
 * '0'/'1' characters. parseConsentBits then reads fields at fixed bit offsets. Vendor consents
 * come either from a direct bitfield or from a range section expanded to one bit per vendor.
 * Truncated input stops parsing, leaving whatever was read so far.
 */
package ai.brireno.medialabcmp

import ai.brireno.medialabcmp.model.ParsedConsent
import android.util.Base64
import androidx.annotation.RestrictTo

/**
 * A utility class for processing the raw IAB consent string.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
open class ConsentStringParser {
  private var maxVendorId: Int = 0
  private var purposeConsents = ""
  private var vendorConsents = ""
  private var rangeSection: RangeSection? = null

  companion object {
    /**
     * Each byte becomes eight characters, most significant bit first, e.g. byte 5 gives
     * "00000101". Negative bytes work because only bits 7 to 0 are tested.
     */
    private fun toBinaryString(bs: ByteArray): StringBuilder {
      val binarySb = StringBuilder()
      for (b in bs) {
        val c = b.toInt()
        for (i in Byte.SIZE_BITS - 1 downTo 0) {
          binarySb.append(if (c and (1 shl i) == 0) "0" else "1")
        }
      }
      return binarySb
    }

    private fun parseBinaryInt(binaryInt: String): Int {
      return binaryInt.toInt(2)
    }
  }

  private fun parseConsentBits(bitSb: StringBuilder) {

    // Reading the flag at index 172 needs at least 173 bits; shorter input yields empty results.
    if (bitSb.length <= 172) {
      return
    }

    maxVendorId = bitSb.substring(156, 172).let { parseBinaryInt(it) }
    purposeConsents = bitSb.substring(132, 156)

    // Flag '0' means the next maxVendorId bits are the vendor bitfield, e.g. maxVendorId 5 needs
    // length 178 or more and takes indexes 173 to 177.
    if (bitSb[172] == '0') {
      if (maxVendorId + 173 > bitSb.length) {
        return
      }
      vendorConsents = bitSb.substring(173, maxVendorId + 173)

    } else {
      if (bitSb.length < 186) {
        return
      }

      rangeSection = RangeSection().also {
        it.setDefaultConsent(bitSb[173])
      }
      var offset = 174
      val numEntries = bitSb.substring(offset, offset + 12).let {
        parseBinaryInt(it)
      }.also {
        rangeSection?.setNumEntries(it)
      }

      offset += 12

      for (i in 0..<numEntries) {
        if (offset >= bitSb.length) {
          return
        }
        // A single entry is a flag plus a 16-bit id (17 bits), and a range entry is a flag plus
        // two 16-bit ids (33 bits). A truncated entry stops parsing.
        val entryLength = if (bitSb[offset] == '0') 17 else 33
        if (offset + entryLength > bitSb.length) {
          return
        }
        val rangeEntry = RangeEntry()
        rangeSection?.entries?.add(rangeEntry)

        val singleOrRange = bitSb[offset++]
        rangeEntry.setSingleOrRange(singleOrRange)

        if (singleOrRange == '0') {
          offset += 16

          rangeEntry.singleVendorId = bitSb.substring(offset - 16, offset)

        } else {
          offset += 16

          rangeEntry.startVendorId = bitSb.substring(offset - 16, offset)

          offset += 16

          rangeEntry.endVendorId = bitSb.substring(offset - 16, offset)
        }
      }

      rangeSection?.also { section ->
        // Expand single ids and id ranges into the full list of listed vendors
        val consentedVendors = HashSet<Int>()
        for (rangeEntry in section.entries) {
          if (rangeEntry.singleOrRange == '0') {
            consentedVendors.add(parseBinaryInt(rangeEntry.singleVendorId!!))
          } else {
            val startVendorId = parseBinaryInt(rangeEntry.startVendorId!!)
            val endVendorId = parseBinaryInt(rangeEntry.endVendorId!!)
            // Ranges are clamped to 1..maxVendorId, so ids beyond the declared maximum are
            // dropped.
            for (vendorId in maxOf(startVendorId, 1)..minOf(endVendorId, maxVendorId)) {
              consentedVendors.add(vendorId)
            }
          }
        }

        if (maxVendorId > 0) {
          val vendorConsentsSb = StringBuilder(vendorConsents)
          for (i in 1..maxVendorId) {
            // Listed vendors get the opposite of the default. With default '0', listed ids are "1"
            // and the rest "0"; with default '1' it is the reverse.
            vendorConsentsSb.append(if (consentedVendors.contains(i)) {
              if (rangeSection?.defaultConsent == '0') "1" else "0"
            } else {
              if (rangeSection?.defaultConsent == '0') "0" else "1"
            })
          }
          vendorConsents = vendorConsentsSb.toString()
        }
      }
    }
  }

  fun processConsentString(consentString: String): ParsedConsent {
    maxVendorId = 0
    purposeConsents = ""
    vendorConsents = ""

    val decodedConsents: ByteArray
    try {
      // '_' and '-' are mapped back to '/' and '+' first; undecodable input returns empty results.
      decodedConsents = Base64.decode(consentString.replace("_", "/").replace("-", "+"), Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
      return ParsedConsent(purposeConsents, vendorConsents)
    }
    parseConsentBits(toBinaryString(decodedConsents))

    return ParsedConsent(purposeConsents, vendorConsents)
  }
}

/*
 * Reads IAB consent data from shared preferences to expose the applicable requirement set and the
 * raw and URL-encoded TC string. It also decides whether a vendor is allowed. A vendor passes if
 * either the TC string's vendor consents or the additional-consents list contains its id. When a
 * source is absent or throws, that source falls back to allowing only when the requirement set is
 * NONE.
 */
package ai.brireno.medialabads2.cmp

import ai.brireno.medialabads2.util.BrireNoLog
import android.content.Context
import com.iabtcf.decoder.d
import java.net.URLEncoder

internal open class TcfData constructor(context: Context) {
  private val preferences = SharedPreferencesProvider().get(context)

  /**
   * A missing key yields -1 and so UNKNOWN; only 1 and 0 map to GDPR and NONE, so CCPA is never
   * produced here.
   */
  val requirementSet get() = when (preferences.getInt(KEY_GDPR_APPLIES, -1)) {
    1 -> RequirementSet.GDPR
    0 -> RequirementSet.NONE
    else -> RequirementSet.UNKNOWN
  }

  val consentString: String? get() = preferences.getString(KEY_CONSENT_STRING, null)
  val encodedConsentString: String? get() = consentString?.let {
    URLEncoder.encode(it, "utf-8")
  }

  fun getAdditionalConsents(): String? = preferences.getString(KEY_ADDITIONAL_CONSENTS, null)

  fun isVendorAllowed(vendorId: Int): Boolean =
    isVendorAllowedByTcString(vendorId) || isVendorAllowedByAdditionalConsents(vendorId)

  private fun isVendorAllowedByTcString(vendorId: Int): Boolean {
    // Default used when no TC string is stored or reading it throws.
    var isAllowed = requirementSet == RequirementSet.NONE
    consentString?.let { consentString ->
      try {
        // When d.a and getVendorConsent succeed, the membership test replaces the default.
        val tcString = d.a(consentString)
        val allowedGoogleVendors = tcString.getVendorConsent()
        isAllowed = allowedGoogleVendors.contains(vendorId)
      } catch (e: Exception) {
        BrireNoLog.e("TcfData", "isVendorAllowedInTcfList exception: $e")
      }
    }
    return isAllowed
  }

  private fun isVendorAllowedByAdditionalConsents(vendorId: Int): Boolean {
    var isVendorAllowed = requirementSet == RequirementSet.NONE
    getAdditionalConsents()?.let { additionalConsents ->
      try {
        // Takes the text after the first "~"; e.g. "2~1.35.41" gives "1.35.41". Without "~",
        // indexOf returns -1, so the whole string is used.
        val googleAdditionalConsentsString =
          additionalConsents.substring(additionalConsents.indexOf(FORMAT_VERSION_SEPARATOR) + 1)
        // Split on "."; e.g. "1.35.41" gives ["1","35","41"], so vendor 35 matches as the string
        // "35".
        val googleAdditionalConsents =
          googleAdditionalConsentsString.split(ADDITIONAL_CONSENTS_DELIMITER)
        isVendorAllowed = googleAdditionalConsents.contains(vendorId.toString())
      } catch (e: Exception) {
        BrireNoLog.e("TcfData", "isVendorAllowedInAdditionalConsentsList exception: $e")
      }
    }
    return isVendorAllowed
  }

  companion object {
    const val KEY_GDPR_APPLIES = "IABTCF_gdprApplies"
    const val KEY_CONSENT_STRING = "IABTCF_TCString"
    const val KEY_ADDITIONAL_CONSENTS = "IABTCF_AddtlConsent"
    const val FORMAT_VERSION_SEPARATOR = "~"
    const val ADDITIONAL_CONSENTS_DELIMITER = "."
  }
}

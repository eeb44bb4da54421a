/*
 * Keeps consent values in the app's default SharedPreferences, with one getter and setter pair per
 * fixed key. String getters return an empty string when a key is missing, and isCmpPresent returns
 * false.
 */
package ai.brireno.medialabcmp

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
open class ConsentStorage(val context: Context) {
  private var preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

  internal fun getConsentString(): String = preferences.getString(KEY_CONSENT_STRING, "")!!
  /**
   * apply() updates the in-memory preferences at once and writes to disk in the background, so a
   * following get already sees the new value.
   */
  internal fun setConsentString(consentString: String) = preferences.edit().putString(KEY_CONSENT_STRING, consentString).apply()

  internal fun getPurposeConsents(): String = preferences.getString(KEY_PURPOSE_CONSENTS, "")!!
  internal fun setPurposeConsents(consentString: String) = preferences.edit().putString(KEY_PURPOSE_CONSENTS, consentString).apply()

  internal fun getSubjectToGdpr(): String = preferences.getString(KEY_SUBJECT_TO_GDPR, "")!!
  internal fun setSubjectToGdpr(subjectToGdpr: String) = preferences.edit().putString(KEY_SUBJECT_TO_GDPR, subjectToGdpr).apply()

  internal fun getVendorConsents(): String = preferences.getString(KEY_VENDOR_CONSENTS, "")!!
  internal fun setVendorConsents(vendorConsents: String) = preferences.edit().putString(KEY_VENDOR_CONSENTS, vendorConsents).apply()

  internal fun isCmpPresent(): Boolean = preferences.getBoolean(KEY_CMP_PRESENT, false)
  internal fun setCmpPresent(isPresent: Boolean) = preferences.edit().putBoolean(KEY_CMP_PRESENT, isPresent).apply()


  /**
   * These keys are public constants, so other code can read the same preference entries directly.
   */
  companion object {
    const val KEY_CONSENT_STRING = "IABConsent_ConsentString"
    const val KEY_PURPOSE_CONSENTS = "IABConsent_ParsedPurposeConsents"
    const val KEY_SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR"
    const val KEY_VENDOR_CONSENTS = "IABConsent_ParsedVendorConsents"
    const val KEY_CMP_PRESENT = "IABConsent_CMPPresent"
  }
}

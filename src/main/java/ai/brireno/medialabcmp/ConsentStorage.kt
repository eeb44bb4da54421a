package ai.brireno.medialabcmp

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
open class ConsentStorage(val context: Context) {
  /**
   * The IABConsent_* keys sit in the default SharedPreferences, where other SDKs following the IAB
   * convention read them.
   */
  private var preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

  /**
   * Getters return "" when the key is absent. Setters use apply(), so the write reaches disk
   * asynchronously.
   */
  internal var consentString: String
    get() = preferences.getString(KEY_CONSENT_STRING, "")!!
    set(consentString) = preferences.edit().putString(KEY_CONSENT_STRING, consentString).apply()

  internal var purposeConsents: String
    get() = preferences.getString(KEY_PURPOSE_CONSENTS, "")!!
    set(consentString) = preferences.edit().putString(KEY_PURPOSE_CONSENTS, consentString).apply()

  internal var subjectToGdpr: String
    get() = preferences.getString(KEY_SUBJECT_TO_GDPR, "")!!
    set(subjectToGdpr) = preferences.edit().putString(KEY_SUBJECT_TO_GDPR, subjectToGdpr).apply()

  internal var vendorConsents: String
    get() = preferences.getString(KEY_VENDOR_CONSENTS, "")!!
    set(vendorConsents) = preferences.edit().putString(KEY_VENDOR_CONSENTS, vendorConsents).apply()

  internal var isCmpPresent: Boolean
    get() = preferences.getBoolean(KEY_CMP_PRESENT, false)
    set(isPresent) = preferences.edit().putBoolean(KEY_CMP_PRESENT, true).apply()


  companion object {
    const val KEY_CONSENT_STRING = "IABConsent_ConsentString"
    const val KEY_PURPOSE_CONSENTS = "IABConsent_ParsedPurposeConsents"
    const val KEY_SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR"
    const val KEY_VENDOR_CONSENTS = "IABConsent_ParsedVendorConsents"
    const val KEY_CMP_PRESENT = "IABConsent_CMPPresent"
  }
}

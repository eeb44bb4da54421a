/*
 * Implements Cmp on top of Google's User Messaging Platform SDK. initialize builds request
 * parameters, optionally forcing EEA debug geography and tagging underage users. It stores the
 * ConsentInformation, then asks the SDK to refresh consent info. The SDK callbacks route into
 * private helpers. These translate SDK statuses and FormErrors into ConsentStatusListener or
 * ConsentCompletionListener calls and log the outcome. Until initialize has run, the query methods
 * see a null consentInformation. They then return false or null.
 */
package ai.brireno.medialabads2.cmp

import ai.brireno.medialabads2.data.DeviceInfo
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.util.BrireNoLog
import android.app.Activity
import android.content.Context
import android.system.Os
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import javax.inject.Inject

internal class GoogleUmp: Cmp {
  /**
   * Filled by Dagger in init, together with user; both must be injected before initialize or
   * dispatchConsentStatus touch them.
   */
  @Inject lateinit var tcfData: TcfData
  @Inject lateinit var user: User

  /**
   * Null until initialize; shouldAllowUserInitiatedConsentUpdate and canRequestAds then answer
   * false and getConsentStatus answers null.
   */
  private var consentInformation: ConsentInformation? = null

  init {
    Dagger.sdkComponent.inject(this)
  }

  override fun initialize(activity: Activity, listener: ConsentStatusListener) {
    val params = ConsentRequestParameters.Builder()

    // Debug settings
    if (Os.getenv("ML_FORCE_GDPR") == "true") DeviceInfo.getDeviceId(activity)?.let { deviceId ->
      params.setConsentDebugSettings(
        ConsentDebugSettings.Builder(activity)
          .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
          .addTestDeviceHashedId(DeviceInfo.calculateMd5(deviceId).uppercase())
          .build()
      )

    }

    // Tag under age of consent if user age is specified
    val userAge = user.age
    // With no known age the flag is left unset; age 15 gives true, age 16 gives false.
    if (userAge != null) {
      params.setTagForUnderAgeOfConsent(userAge < 16)
    }

    val information = UserMessagingPlatform.getConsentInformation(activity)
    // Stored before the request starts, so the query methods use this instance even while the
    // update is still pending.
    consentInformation = information
    information.requestConsentInfoUpdate(activity, params.build(), {
      dispatchConsentStatus(listener, information)
    }, { formError ->
      reportConsentStatusFailure(listener, information, formError)
    })
  }

  /**
   * True only once the SDK reports privacy options as REQUIRED, so a settings entry point can be
   * shown conditionally.
   */
  override fun shouldAllowUserInitiatedConsentUpdate() =
    consentInformation?.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

  override fun showUserInitiatedConsentUpdateForm(activity: Activity, listener: ConsentCompletionListener?) {
    UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
      handlePrivacyOptionsResult(listener, formError)
    }
  }

  override fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentCompletionListener?) {
    BrireNoLog.v(TAG, "loadAndShowConsentFormIfRequired")
    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
      handleConsentFormResult(listener, formError)
    }
  }

  /**
   * Defers to the SDK's own answer after initialize; false before it.
   */
  override fun canRequestAds() = consentInformation?.canRequestAds() ?: false

  /**
   * Same mapping as dispatchConsentStatus, but returns null when initialize has not yet stored the
   * consent information.
   */
  override fun getConsentStatus(): ConsentStatus? = consentInformation?.consentStatus?.let { status ->
    when (status) {
      ConsentInformation.ConsentStatus.UNKNOWN -> ConsentStatus.UNKNOWN
      ConsentInformation.ConsentStatus.NOT_REQUIRED -> ConsentStatus.NOT_REQUIRED
      ConsentInformation.ConsentStatus.REQUIRED -> ConsentStatus.REQUIRED
      ConsentInformation.ConsentStatus.OBTAINED -> ConsentStatus.OBTAINED
      else -> ConsentStatus.UNKNOWN // Shouldn't happen
    }
  }

  /**
   * Fetches the SDK's consent information from the given context directly, so it works even when
   * initialize was never called.
   */
  override fun resetStatusForTests(context: Context) {
    UserMessagingPlatform.getConsentInformation(context).reset()
  }

  private fun dispatchConsentStatus(listener: ConsentStatusListener, information: ConsentInformation) {
    // Read from the IAB preferences at callback time, so it reflects whatever the SDK has just
    // written there.
    val requirementSet = tcfData.requirementSet
    val consentStatus = when (information.consentStatus) {
      ConsentInformation.ConsentStatus.UNKNOWN -> ConsentStatus.UNKNOWN
      ConsentInformation.ConsentStatus.NOT_REQUIRED -> ConsentStatus.NOT_REQUIRED
      ConsentInformation.ConsentStatus.REQUIRED -> ConsentStatus.REQUIRED
      ConsentInformation.ConsentStatus.OBTAINED -> ConsentStatus.OBTAINED
      else -> ConsentStatus.UNKNOWN
    }
    listener.onConsentStatusReceived(requirementSet, consentStatus)
  }

  private fun reportConsentStatusFailure(
    listener: ConsentStatusListener,
    information: ConsentInformation,
    formError: FormError
  ) {
    // The listener is notified before logging; the log also records whether ads can still be
    // requested despite the failure.
    listener.onConsentStatusFailed(formError.errorCode, formError.message)
    BrireNoLog.e(
      TAG, "Error requesting consent update: (${formError.errorCode}) ${formError.message}, " +
          "canRequestAds: ${information.canRequestAds()}"
    )
  }

  private fun handlePrivacyOptionsResult(listener: ConsentCompletionListener?, formError: FormError?) {
    // A null FormError means the privacy options form closed without error.
    if (formError == null) {
      listener?.onCompleted()
      BrireNoLog.v(TAG, "Consent updated")
    } else {
      listener?.onConsentFormFailed(formError.errorCode, formError.message)
      BrireNoLog.e(
        TAG, "Error showing consent form: (${formError.errorCode}) ${formError.message}, " +
          "canRequestAds: ${consentInformation?.canRequestAds()}"
      )
    }
  }

  private fun handleConsentFormResult(listener: ConsentCompletionListener?, formError: FormError?) {
    // A null FormError means the consent form was either shown and finished or not needed at all.
    if (formError == null) {
      listener?.onCompleted()
      BrireNoLog.v(TAG, "Consent acquired")
    } else {
      listener?.onConsentFormFailed(formError.errorCode, formError.message)
      BrireNoLog.e(
        TAG, "Error showing consent form: (${formError.errorCode}) ${formError.message}, " +
          "canRequestAds: ${consentInformation?.canRequestAds()}"
      )
    }
  }

  companion object {
    private const val TAG = "GoogleCmp"
  }
}

/*
 * Contract for a consent management platform. Callers start with initialize, which reports the
 * requirement set and consent status through its listener. canRequestAds, getConsentStatus and
 * shouldAllowUserInitiatedConsentUpdate then read what that step obtained. The two form methods
 * report completion or failure through an optional listener.
 */
package ai.brireno.medialabads2.cmp

import android.app.Activity
import android.content.Context

internal interface Cmp {
  fun initialize(activity: Activity, listener: ConsentStatusListener)
  fun shouldAllowUserInitiatedConsentUpdate(): Boolean
  fun showUserInitiatedConsentUpdateForm(activity: Activity, listener: ConsentCompletionListener?)
  fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentCompletionListener?)
  fun canRequestAds(): Boolean
  fun getConsentStatus(): ConsentStatus?
  fun resetStatusForTests(context: Context)
}

/*
 * Retrofit response handler: 2xx responses (isSuccessful) track "CMP Set Succeeded". Any other
 * status tracks "CMP Set Failed" with the HTTP code as extra, e.g. 500.
 */
package ai.brireno.medialabcmp

import android.util.Pair
import retrofit2.Call
import retrofit2.Response

internal class SetResponseCallback(
  private val manager: ConsentManager,
  private val tag: String) : Function2<Call<*>, Response<*>, Unit> {

  override fun invoke(call: Call<*>, response: Response<*>) {
    if (response.isSuccessful) {
      BrireNoLog.v(TAG, "processNewConsentData succeeded")
      manager.eventTracker.trackEvent("CMP Set Succeeded")
    } else {
      BrireNoLog.v(TAG, "processNewConsentData failed with code ${response.code()}")
      manager.eventTracker.trackEvent("CMP Set Failed", Pair("extra", response.code()))
    }
  }

  companion object {
    private const val TAG = "CmpConsentManager"
  }
}

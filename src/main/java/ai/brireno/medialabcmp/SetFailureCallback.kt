/*
 * Retrofit failure handler: logs the throwable and tracks "CMP Set Failed" with extra -1, since no
 * HTTP code exists.
 */
package ai.brireno.medialabcmp

import android.util.Pair
import retrofit2.Call

internal class SetFailureCallback(
  private val manager: ConsentManager,
  private val tag: String) : Function2<Call<*>, Throwable, Unit> {

  override fun invoke(call: Call<*>, e: Throwable) {
    BrireNoLog.v(TAG, "processNewConsentData failed with $e")
    manager.eventTracker.trackEvent("CMP Set Failed", Pair("extra", -1))
  }

  companion object {
    private const val TAG = "CmpConsentManager"
  }
}

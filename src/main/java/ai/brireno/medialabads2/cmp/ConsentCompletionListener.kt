/*
 * Callback pair reporting whether a consent form finished or failed with a code.
 */
package ai.brireno.medialabads2.cmp

interface ConsentCompletionListener {
  fun onCompleted()
  fun onConsentFormFailed(code: Int, message: String? = null)
}

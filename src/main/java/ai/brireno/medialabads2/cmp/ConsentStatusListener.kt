/*
 * Callback receiving the requirement set and consent status, or a failure code.
 */
package ai.brireno.medialabads2.cmp

interface ConsentStatusListener {
  fun onConsentStatusReceived(requirementSet: RequirementSet, status: ConsentStatus)
  fun onConsentStatusFailed(code: Int, message: String? = null)
}

package ai.brireno.medialabcmp

/**
 *
 * A set of methods to receive consent status changes and consent activity events
 */
interface CmpListener {

  /**
   * Called whenever the consent status has been changed for this user.
   *
   * @param newConsentData the new consent data as encoded by the provisions in the IAB's Transparency and Consent Framework.
   */
  fun onConsentStatusChanged(newConsentData: String)


  /**
   * Called when the consent activity has been displayed to the user
   */
  fun onConsentActivityDisplayed()

  /**
   * Called when the consent activity has encountered an error
   */
  fun onConsentActivityError(statusCode: Int?, message: String?)
}

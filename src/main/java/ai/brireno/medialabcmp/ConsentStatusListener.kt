package ai.brireno.medialabcmp

/**
 *
 * A set of methods used when explicitly checking the consent status
 */
interface ConsentStatusListener {

  /**
   * Called when a consent status check has completed
   *
   * @param consentRequired Whether or not consent has to be explicitly requested
   */
  fun onStatusReceived(consentRequired: Boolean)

  /**
   * Called when a consent status check has errored
   *
   * @param errorCode The error code of the failed check
   */
  fun onError(errorCode: Int)
}

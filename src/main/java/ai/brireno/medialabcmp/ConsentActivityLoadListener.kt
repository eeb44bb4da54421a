/*
 * Reports whether loading the consent activity succeeded or failed, with details.
 */
package ai.brireno.medialabcmp

interface ConsentActivityLoadListener {
  fun onLoadSucceeded()
  fun onLoadFailed(statusCode: Int?, message: String?)
}

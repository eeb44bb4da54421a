/*
 * Callbacks for init success, init failure with optional message, and destruction.
 */
package ai.brireno.medialabads2

interface SdkInitListener {
    fun onInitSucceeded()
    fun onInitFailed(code: Int, message: String? = null)
    fun onDestroyed()
}

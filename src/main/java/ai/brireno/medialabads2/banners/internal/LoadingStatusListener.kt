/*
 * Callbacks for the start of an ad load and its finish, with success flag and code.
 */
package ai.brireno.medialabads2.banners.internal

internal interface LoadingStatusListener {
    fun onLoadStarted()
    fun onLoadFinished(success: Boolean, code: Int)
}

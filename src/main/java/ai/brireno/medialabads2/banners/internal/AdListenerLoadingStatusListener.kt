/*
 * Adapts a LoadingStatusListener to an AdListener: load start and load finish, with its success
 * flag and code, are passed to the listener's internal ad refresh callbacks.
 */
package ai.brireno.medialabads2.banners.internal

internal class AdListenerLoadingStatusListener(private val listener: BrireNoAdViewController.AdListener) : LoadingStatusListener {
    override fun onLoadStarted() {
        listener.onInternalAdRefreshStarted()
    }

    override fun onLoadFinished(success: Boolean, code: Int) {
        listener.onInternalAdRefreshFinished(success, code)
    }
}

package ai.brireno.medialabads2.banners.internal

import android.view.View

/**
 * Wraps one banner ad: the view to show plus its lifecycle callbacks.
 */
interface BannerView {
    // Layout
    /**
     * Ad view to show
     */
    fun getView(): View

    // Call backs
    fun pause()

    fun resume()

    fun destroy()

    val bannerAdInfo: BannerAdInfo?
}

/*
 * Exposes an AdManagerAdView as a BannerView, forwarding destroy, pause and resume to the view and
 * returning it for layout.
 */
package ai.brireno.medialabads2.banners.internal.adserver.dfp

import ai.brireno.medialabads2.banners.internal.BannerAdInfo
import ai.brireno.medialabads2.banners.internal.BannerView
import android.view.View
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * Just a wrapper around the concrete ad class AdManagerAdView in the com.google.android.gms.ads.admanager package
 */
class AdManagerAdViewWrapper(
    val adManagerAdView: AdManagerAdView,
    override val bannerAdInfo: BannerAdInfo
): BannerView {
    override fun destroy() {
        adManagerAdView.destroy()
    }

    /**
     * Pause and resume are passed through so the view's own lifecycle follows its host's.
     */
    override fun pause() {
        adManagerAdView.pause()
    }

    override fun resume() {
        adManagerAdView.resume()
    }

    override fun getView(): View {
        return adManagerAdView
    }

}

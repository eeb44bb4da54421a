package ai.brireno.medialabads2.banners.internal.adserver.applovin

import ai.brireno.medialabads2.banners.internal.BannerAdInfo
import ai.brireno.medialabads2.banners.internal.BannerView
import android.view.View
import com.applovin.mediation.ads.MaxAdView

/**
 * Just a wrapper around the concrete ad class MaxAdView in the com.applovin.mediation.ads package
 */
class AppLovinAdViewWrapper(
    val appLovinAdView: MaxAdView,
    override val bannerAdInfo: BannerAdInfo
): BannerView {
    /**
     * Releasing the MaxAdView is the only lifecycle work this wrapper does.
     */
    override fun destroy() {
        appLovinAdView.destroy()
    }

    /**
     * Pause and resume leave the MaxAdView untouched.
     */
    override fun pause() {
        // Nothing to do
    }

    override fun resume() {
        // Nothing to do
    }

    override fun getView(): View {
        return appLovinAdView
    }

}

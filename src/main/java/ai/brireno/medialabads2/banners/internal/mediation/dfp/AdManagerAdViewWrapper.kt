/*
 * Adapts an AdManagerAdView to the BannerView interface, passing view access and destroy, pause
 * and resume straight through to the wrapped view.
 */
package ai.brireno.medialabads2.banners.internal.mediation.dfp

import ai.brireno.medialabads2.banners.internal.BannerView

import android.view.View

import com.google.android.gms.ads.admanager.AdManagerAdView

internal class AdManagerAdViewWrapper(private val adManagerAdView: AdManagerAdView) : BannerView {
  override fun getView(): View {
    return adManagerAdView
  }

  override fun destroy() {
    adManagerAdView.destroy()
  }

  override fun pause() {
    adManagerAdView.pause()
  }

  override fun resume() {
    adManagerAdView.resume()
  }
}

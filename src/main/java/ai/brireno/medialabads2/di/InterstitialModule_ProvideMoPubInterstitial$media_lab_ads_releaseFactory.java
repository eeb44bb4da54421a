/*
 * Supplies a MoPubInterstitial from InterstitialModule's no-argument provide method. It is the
 * interstitial counterpart of the banner factories, which read from BannerModule.
 */
package ai.brireno.medialabads2.di;

import com.mopub.mobileads.MoPubInterstitial;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InterstitialModule_ProvideMoPubInterstitial$media_lab_ads_releaseFactory implements Factory<MoPubInterstitial> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideMoPubInterstitial$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public MoPubInterstitial get() {
    // Delegates to the static method, so the same null check applies whether the instance form or
    // the static form is used.
    return provideMoPubInterstitial$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideMoPubInterstitial$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideMoPubInterstitial$media_lab_ads_releaseFactory(module);
  }

  public static MoPubInterstitial provideMoPubInterstitial$media_lab_ads_release(
      InterstitialModule instance) {
    // Rejects a null result with NullPointerException and this message instead of returning it.
    return Preconditions.checkNotNull(instance.provideMoPubInterstitial$media_lab_ads_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

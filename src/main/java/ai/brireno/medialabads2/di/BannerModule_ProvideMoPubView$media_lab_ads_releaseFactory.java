/*
 * Supplies a MoPubView from BannerModule's no-argument provide method, holding only the module
 * instance.
 */
package ai.brireno.medialabads2.di;

import com.mopub.mobileads.MoPubView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BannerModule_ProvideMoPubView$media_lab_ads_releaseFactory implements Factory<MoPubView> {
  public final BannerModule module;

  public BannerModule_ProvideMoPubView$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public MoPubView get() {
    // Nothing is kept between calls; each get() asks the module again, so whether views are shared
    // is up to the module method.
    return provideMoPubView$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideMoPubView$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideMoPubView$media_lab_ads_releaseFactory(module);
  }

  public static MoPubView provideMoPubView$media_lab_ads_release(BannerModule instance) {
    // A null from the module throws NullPointerException here with this message.
    return Preconditions.checkNotNull(instance.provideMoPubView$media_lab_ads_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

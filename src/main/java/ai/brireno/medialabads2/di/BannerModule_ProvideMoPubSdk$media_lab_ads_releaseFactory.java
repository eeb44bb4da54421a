/*
 * Supplies a MoPubWrapper by calling BannerModule's no-argument provide method; it holds nothing
 * but the module instance passed in at construction.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.adserver.mopub.MoPubWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BannerModule_ProvideMoPubSdk$media_lab_ads_releaseFactory implements Factory<MoPubWrapper> {
  public final BannerModule module;

  public BannerModule_ProvideMoPubSdk$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public MoPubWrapper get() {
    return provideMoPubSdk$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideMoPubSdk$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideMoPubSdk$media_lab_ads_releaseFactory(module);
  }

  public static MoPubWrapper provideMoPubSdk$media_lab_ads_release(BannerModule instance) {
    // Each call invokes the module method anew and throws NullPointerException with this message
    // if it returns null.
    return Preconditions.checkNotNull(instance.provideMoPubSdk$media_lab_ads_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies a MoPubWrapper from InterstitialModule's no-argument provide method, in parallel with
 * the banner module's MoPubWrapper factory.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.adserver.mopub.MoPubWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InterstitialModule_ProvideMoPubSdk$media_lab_ads_releaseFactory implements Factory<MoPubWrapper> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideMoPubSdk$media_lab_ads_releaseFactory(InterstitialModule module) {
    this.module = module;
  }

  @Override
  public MoPubWrapper get() {
    // Every call reaches the module method again; no instance is kept here.
    return provideMoPubSdk$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideMoPubSdk$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideMoPubSdk$media_lab_ads_releaseFactory(module);
  }

  public static MoPubWrapper provideMoPubSdk$media_lab_ads_release(InterstitialModule instance) {
    // A null result is turned into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideMoPubSdk$media_lab_ads_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

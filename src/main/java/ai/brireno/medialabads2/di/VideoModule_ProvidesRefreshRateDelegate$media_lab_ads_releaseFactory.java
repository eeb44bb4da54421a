/*
 * Hands out the RefreshRateDelegate that VideoModule creates, needing no other dependency, and
 * both get and the static method route to the same module call.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class VideoModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory implements Factory<RefreshRateDelegate> {
  /**
   * Held for the factory's lifetime and reused by every get.
   */
  public final VideoModule module;

  public VideoModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory(
      VideoModule module) {
    this.module = module;
  }

  @Override
  public RefreshRateDelegate get() {
    return providesRefreshRateDelegate$media_lab_ads_release(module);
  }

  public static VideoModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory create(
      VideoModule module) {
    return new VideoModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory(module);
  }

  public static RefreshRateDelegate providesRefreshRateDelegate$media_lab_ads_release(
      VideoModule instance) {
    // The module is asked again on each call, with no caching here, and a null return makes
    // checkNotNullFromProvides throw instead of passing null on.
    return Preconditions.checkNotNullFromProvides(instance.providesRefreshRateDelegate$media_lab_ads_release());
  }
}

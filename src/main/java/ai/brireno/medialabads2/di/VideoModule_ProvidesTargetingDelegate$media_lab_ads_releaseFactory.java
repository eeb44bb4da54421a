/*
 * Returns the TargetingDelegate produced by VideoModule, with no further dependencies, through
 * either the instance get or the static helper, which share one code path.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.TargetingDelegate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class VideoModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory implements Factory<TargetingDelegate> {
  /**
   * Kept for the factory's lifetime and used on every get call.
   */
  public final VideoModule module;

  public VideoModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory(VideoModule module) {
    this.module = module;
  }

  @Override
  public TargetingDelegate get() {
    return providesTargetingDelegate$media_lab_ads_release(module);
  }

  public static VideoModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory create(
      VideoModule module) {
    return new VideoModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory(module);
  }

  public static TargetingDelegate providesTargetingDelegate$media_lab_ads_release(
      VideoModule instance) {
    // Each call asks the module anew, so nothing is cached here, and a null result makes
    // checkNotNullFromProvides throw rather than reach callers.
    return Preconditions.checkNotNullFromProvides(instance.providesTargetingDelegate$media_lab_ads_release());
  }
}

/*
 * Supplies an AdSize from VideoModule's no-argument method as an unscoped, unqualified binding.
 * get() delegates to the static method, which also lets a caller that already has a module get the
 * size directly.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.data.AdSize;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VideoModule_ProvideAdSize$media_lab_ads_releaseFactory implements Factory<AdSize> {
  public final VideoModule module;

  public VideoModule_ProvideAdSize$media_lab_ads_releaseFactory(VideoModule module) {
    this.module = module;
  }

  @Override
  public AdSize get() {
    return provideAdSize$media_lab_ads_release(module);
  }

  public static VideoModule_ProvideAdSize$media_lab_ads_releaseFactory create(VideoModule module) {
    return new VideoModule_ProvideAdSize$media_lab_ads_releaseFactory(module);
  }

  public static AdSize provideAdSize$media_lab_ads_release(VideoModule instance) {
    // A null AdSize from the module raises a NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideAdSize$media_lab_ads_release());
  }
}

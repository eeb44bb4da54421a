/*
 * Supplies an AdUnit from VideoModule's no-argument method, with no scope and no qualifier. The
 * factory holds only the module, so every get() reads the value from the module afresh through the
 * static method.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.data.AdUnit;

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
public final class VideoModule_ProvideAdUnit$media_lab_ads_releaseFactory implements Factory<AdUnit> {
  public final VideoModule module;

  public VideoModule_ProvideAdUnit$media_lab_ads_releaseFactory(VideoModule module) {
    this.module = module;
  }

  @Override
  public AdUnit get() {
    return provideAdUnit$media_lab_ads_release(module);
  }

  public static VideoModule_ProvideAdUnit$media_lab_ads_releaseFactory create(VideoModule module) {
    return new VideoModule_ProvideAdUnit$media_lab_ads_releaseFactory(module);
  }

  public static AdUnit provideAdUnit$media_lab_ads_release(VideoModule instance) {
    // checkNotNullFromProvides turns a null AdUnit into an immediate NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAdUnit$media_lab_ads_release());
  }
}

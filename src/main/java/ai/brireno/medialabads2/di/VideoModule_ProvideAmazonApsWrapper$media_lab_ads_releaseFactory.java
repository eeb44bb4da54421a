/*
 * Supplies an AmazonApsWrapper from VideoModule's no-argument method, with no scope and no
 * qualifier. The static method is where the module is called and where a null result is turned
 * into a NullPointerException. get() simply passes the stored module to it.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.AmazonApsWrapper;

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
public final class VideoModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory implements Factory<AmazonApsWrapper> {
  public final VideoModule module;

  public VideoModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory(VideoModule module) {
    this.module = module;
  }

  @Override
  public AmazonApsWrapper get() {
    // No instance is kept, so each repeated call asks the module again.
    return provideAmazonApsWrapper$media_lab_ads_release(module);
  }

  public static VideoModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory create(
      VideoModule module) {
    return new VideoModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory(module);
  }

  public static AmazonApsWrapper provideAmazonApsWrapper$media_lab_ads_release(VideoModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAmazonApsWrapper$media_lab_ads_release());
  }
}

/*
 * Supplies a VideoAdController from SdkModule's no-argument method as an unscoped, unqualified
 * binding. No scope is recorded, so each get() returns whatever the module produces on that call,
 * and this factory implies no sharing.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.video.internal.VideoAdController;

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
public final class SdkModule_ProvidesVideoAdController$media_lab_ads_releaseFactory implements Factory<VideoAdController> {
  public final SdkModule module;

  public SdkModule_ProvidesVideoAdController$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public VideoAdController get() {
    return providesVideoAdController$media_lab_ads_release(module);
  }

  public static SdkModule_ProvidesVideoAdController$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvidesVideoAdController$media_lab_ads_releaseFactory(module);
  }

  public static VideoAdController providesVideoAdController$media_lab_ads_release(SdkModule instance) {
    // Throws a NullPointerException if the module returns null, so injected controllers are never
    // null.
    return Preconditions.checkNotNullFromProvides(instance.providesVideoAdController$media_lab_ads_release());
  }
}

/*
 * Supplies a String under a @Named qualifier from VideoModule's no-argument method, with no scope.
 * The qualifier keeps this String binding apart from other String bindings. The static method
 * rejects a null name with a NullPointerException.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VideoModule_ProvideAdName$media_lab_ads_releaseFactory implements Factory<String> {
  public final VideoModule module;

  public VideoModule_ProvideAdName$media_lab_ads_releaseFactory(VideoModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    // Calls the module on every get(); no value is stored here.
    return provideAdName$media_lab_ads_release(module);
  }

  public static VideoModule_ProvideAdName$media_lab_ads_releaseFactory create(VideoModule module) {
    return new VideoModule_ProvideAdName$media_lab_ads_releaseFactory(module);
  }

  public static String provideAdName$media_lab_ads_release(VideoModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAdName$media_lab_ads_release());
  }
}

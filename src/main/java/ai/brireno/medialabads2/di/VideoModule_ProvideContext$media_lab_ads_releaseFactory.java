/*
 * Supplies a Context under a @Named qualifier from VideoModule's no-argument method, with no
 * scope. The qualifier keeps this Context apart from any unqualified Context binding.
 */
package ai.brireno.medialabads2.di;

import android.content.Context;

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
public final class VideoModule_ProvideContext$media_lab_ads_releaseFactory implements Factory<Context> {
  public final VideoModule module;

  public VideoModule_ProvideContext$media_lab_ads_releaseFactory(VideoModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$media_lab_ads_release(module);
  }

  public static VideoModule_ProvideContext$media_lab_ads_releaseFactory create(VideoModule module) {
    return new VideoModule_ProvideContext$media_lab_ads_releaseFactory(module);
  }

  public static Context provideContext$media_lab_ads_release(VideoModule instance) {
    // Throws a NullPointerException when the module returns null, so no null Context is injected.
    return Preconditions.checkNotNullFromProvides(instance.provideContext$media_lab_ads_release());
  }
}

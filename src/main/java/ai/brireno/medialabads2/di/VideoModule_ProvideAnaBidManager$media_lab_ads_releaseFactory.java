/*
 * Supplies an AnaBidManager that VideoModule builds from an AnaBidManagerMap, as an unscoped,
 * unqualified binding. get() resolves the map provider. The static method then hands the map to
 * the module and throws if the result is null.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.ana.AnaBidManagerMap;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VideoModule_ProvideAnaBidManager$media_lab_ads_releaseFactory implements Factory<AnaBidManager> {
  public final VideoModule module;

  // This is kept as a Provider, so the map is resolved at each get() rather than when the factory
  // is constructed.
  public final Provider<AnaBidManagerMap> mapProvider;

  public VideoModule_ProvideAnaBidManager$media_lab_ads_releaseFactory(VideoModule module,
      Provider<AnaBidManagerMap> mapProvider) {
    this.module = module;
    this.mapProvider = mapProvider;
  }

  @Override
  public AnaBidManager get() {
    return provideAnaBidManager$media_lab_ads_release(module, mapProvider.get());
  }

  public static VideoModule_ProvideAnaBidManager$media_lab_ads_releaseFactory create(
      VideoModule module, Provider<AnaBidManagerMap> mapProvider) {
    return new VideoModule_ProvideAnaBidManager$media_lab_ads_releaseFactory(module, mapProvider);
  }

  public static AnaBidManager provideAnaBidManager$media_lab_ads_release(VideoModule instance,
      AnaBidManagerMap map) {
    // A null manager fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAnaBidManager$media_lab_ads_release(map));
  }
}

/*
 * Supplies the AdUnitConfigManager binding. get() gathers an AnaBidManagerMap, an
 * AdaptiveHeightProvider and an AdViewPreloadersManager from the stored providers and hands them,
 * with the module, to the static provide method. That method calls SdkModule and throws if it
 * returns null. The factory builds a new result on every get(), so the single instance implied by
 * the Singleton scope has to be kept by whatever wraps this factory.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.AdUnitConfigManager;
import ai.brireno.medialabads2.ana.AnaBidManagerMap;
import ai.brireno.medialabads2.banners.internal.AdViewPreloadersManager;
import ai.brireno.medialabads2.banners.internal.AdaptiveHeightProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SdkModule_ProvideAdUnitConfigManager$media_lab_ads_releaseFactory implements Factory<AdUnitConfigManager> {
  public final SdkModule module;

  public final Provider<AnaBidManagerMap> anaBidManagerMapProvider;

  public final Provider<AdaptiveHeightProvider> adaptiveHeightProvider;

  public final Provider<AdViewPreloadersManager> viewPreloadersManagerProvider;

  public SdkModule_ProvideAdUnitConfigManager$media_lab_ads_releaseFactory(SdkModule module,
      Provider<AnaBidManagerMap> anaBidManagerMapProvider,
      Provider<AdaptiveHeightProvider> adaptiveHeightProvider,
      Provider<AdViewPreloadersManager> viewPreloadersManagerProvider) {
    this.module = module;
    this.anaBidManagerMapProvider = anaBidManagerMapProvider;
    // The parameter has the same name as the field, so the this. prefix is what makes the
    // assignment reach the field.
    this.adaptiveHeightProvider = adaptiveHeightProvider;
    this.viewPreloadersManagerProvider = viewPreloadersManagerProvider;
  }

  @Override
  public AdUnitConfigManager get() {
    // Arguments resolve left to right: the bid manager map first, then the height provider, then
    // the preloaders manager.
    return provideAdUnitConfigManager$media_lab_ads_release(module, anaBidManagerMapProvider.get(), adaptiveHeightProvider.get(), viewPreloadersManagerProvider.get());
  }

  public static SdkModule_ProvideAdUnitConfigManager$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<AnaBidManagerMap> anaBidManagerMapProvider,
      Provider<AdaptiveHeightProvider> adaptiveHeightProvider,
      Provider<AdViewPreloadersManager> viewPreloadersManagerProvider) {
    return new SdkModule_ProvideAdUnitConfigManager$media_lab_ads_releaseFactory(module, anaBidManagerMapProvider, adaptiveHeightProvider, viewPreloadersManagerProvider);
  }

  // It takes already resolved values, so it can be called without a factory, and the module method
  // receives them unchanged.
  public static AdUnitConfigManager provideAdUnitConfigManager$media_lab_ads_release(
      SdkModule instance, AnaBidManagerMap anaBidManagerMap,
      AdaptiveHeightProvider adaptiveHeightProvider,
      AdViewPreloadersManager viewPreloadersManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideAdUnitConfigManager$media_lab_ads_release(anaBidManagerMap, adaptiveHeightProvider, viewPreloadersManager));
  }
}

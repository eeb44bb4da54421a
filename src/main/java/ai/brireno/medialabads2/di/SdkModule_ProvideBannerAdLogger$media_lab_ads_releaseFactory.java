/*
 * Supplies an MLLogger built by SdkModule from a GlobalEventContainer. get() resolves the
 * container provider and passes it, with the module, to the static method, which calls the module
 * and throws if the logger is null. The binding is unscoped, so each get() asks the module for a
 * logger again.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.util.GlobalEventContainer;
import ai.brireno.medialabads2.util.MLLogger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("ai.brireno.medialabads2.di.SdkBannerScope")
@ScopeMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SdkModule_ProvideBannerAdLogger$media_lab_ads_releaseFactory implements Factory<MLLogger> {
  public final SdkModule module;

  public final Provider<GlobalEventContainer> globalEventContainerProvider;

  public SdkModule_ProvideBannerAdLogger$media_lab_ads_releaseFactory(SdkModule module,
      Provider<GlobalEventContainer> globalEventContainerProvider) {
    this.module = module;
    this.globalEventContainerProvider = globalEventContainerProvider;
  }

  @Override
  public MLLogger get() {
    return provideBannerAdLogger$media_lab_ads_release(module, globalEventContainerProvider.get());
  }

  public static SdkModule_ProvideBannerAdLogger$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<GlobalEventContainer> globalEventContainerProvider) {
    return new SdkModule_ProvideBannerAdLogger$media_lab_ads_releaseFactory(module, globalEventContainerProvider);
  }

  // The container is passed on as given, so callers that already have one can use this method
  // without a factory.
  public static MLLogger provideBannerAdLogger$media_lab_ads_release(SdkModule instance,
      GlobalEventContainer container) {
    return Preconditions.checkNotNullFromProvides(instance.provideBannerAdLogger$media_lab_ads_release(container));
  }
}

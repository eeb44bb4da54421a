/*
 * Yields the SharedBannerController from SdkModule, with no dependencies beyond the module itself.
 * The component builds the factory through create; get and the static method both end in the same
 * module call.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.SharedBannerController;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Singleton scope is recorded only as metadata; this class holds no controller, so each get calls
 * the module.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideSingletonBannerController$media_lab_ads_releaseFactory implements Factory<SharedBannerController> {
  public final SdkModule module;

  public SdkModule_ProvideSingletonBannerController$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public SharedBannerController get() {
    // get delegates to the static method so both paths share one null check.
    return provideSingletonBannerController$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideSingletonBannerController$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideSingletonBannerController$media_lab_ads_releaseFactory(module);
  }

  public static SharedBannerController provideSingletonBannerController$media_lab_ads_release(
      SdkModule module) {
    // Throws NullPointerException if the module returns no controller.
    return Preconditions.checkNotNullFromProvides(module.provideSingletonBannerController$media_lab_ads_release());
  }
}

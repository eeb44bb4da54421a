/*
 * Supplies the AdViewPreloadersManager from SdkModule with no other dependencies. get() passes the
 * stored module to the static method, which calls the module and throws a NullPointerException on
 * a null result. Each get() calls the module again, so keeping one shared manager relies on the
 * Singleton scope being applied outside this class.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.AdViewPreloadersManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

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
public final class SdkModule_ProvideAdViewPreloadersManager$media_lab_ads_releaseFactory implements Factory<AdViewPreloadersManager> {
  public final SdkModule module;

  public SdkModule_ProvideAdViewPreloadersManager$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public AdViewPreloadersManager get() {
    // Delegating to the static method means the direct path and the factory path share one null
    // check.
    return provideAdViewPreloadersManager$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideAdViewPreloadersManager$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideAdViewPreloadersManager$media_lab_ads_releaseFactory(module);
  }

  public static AdViewPreloadersManager provideAdViewPreloadersManager$media_lab_ads_release(
      SdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAdViewPreloadersManager$media_lab_ads_release());
  }
}

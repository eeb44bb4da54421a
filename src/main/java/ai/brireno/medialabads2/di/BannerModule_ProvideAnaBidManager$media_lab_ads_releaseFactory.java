/*
 * Supplies an AnaBidManager to the Dagger graph by delegating to BannerModule's
 * provideAnaBidManager method.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AnaBidManager;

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
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BannerModule_ProvideAnaBidManager$media_lab_ads_releaseFactory implements Factory<AnaBidManager> {
  // The only input; its provideAnaBidManager method decides what manager each get() returns.
  public final BannerModule module;

  public BannerModule_ProvideAnaBidManager$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AnaBidManager get() {
    return provideAnaBidManager$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAnaBidManager$media_lab_ads_releaseFactory create(
      BannerModule module) {
    // Wraps the module without calling it, so no bid manager exists until get() runs.
    return new BannerModule_ProvideAnaBidManager$media_lab_ads_releaseFactory(module);
  }

  public static AnaBidManager provideAnaBidManager$media_lab_ads_release(BannerModule instance) {
    // Throws if the module returns null, so consumers never get a null manager.
    return Preconditions.checkNotNullFromProvides(instance.provideAnaBidManager$media_lab_ads_release());
  }
}

/*
 * Supplies an AnaAdControllerFactory to the Dagger graph through BannerModule's
 * provideAnaAdControllerFactory method. The object it hands out is itself a factory type, separate
 * from this Dagger Factory that delivers it.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;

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
public final class BannerModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory implements Factory<AnaAdControllerFactory> {
  // The stored module is called on every get(), so this class caches nothing.
  public final BannerModule module;

  public BannerModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory(
      BannerModule module) {
    this.module = module;
  }

  @Override
  public AnaAdControllerFactory get() {
    // Routes through the static method so that both instance and static access apply the same
    // not-null check.
    return provideAnaAdControllerFactory$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory(module);
  }

  public static AnaAdControllerFactory provideAnaAdControllerFactory$media_lab_ads_release(
      BannerModule instance) {
    // Throws if the module returns null, so injected AnaAdControllerFactory references are never
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideAnaAdControllerFactory$media_lab_ads_release());
  }
}

/*
 * Supplies an AnaWebViewFactory to the Dagger graph via BannerModule's provideAnaWebViewFactory
 * method, with no further dependencies.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AnaWebViewFactory;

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
public final class BannerModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory implements Factory<AnaWebViewFactory> {
  // Held for the factory's lifetime and called again on each request.
  public final BannerModule module;

  public BannerModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AnaWebViewFactory get() {
    // No result is stored, so repeated calls depend on the module to decide between a fresh and a
    // shared AnaWebViewFactory.
    return provideAnaWebViewFactory$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory(module);
  }

  public static AnaWebViewFactory provideAnaWebViewFactory$media_lab_ads_release(BannerModule instance) {
    // If the module returns null, checkNotNullFromProvides throws instead of injecting null.
    return Preconditions.checkNotNullFromProvides(instance.provideAnaWebViewFactory$media_lab_ads_release());
  }
}

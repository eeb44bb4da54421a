/*
 * Supplies the AdUnit for a banner to the Dagger graph from BannerModule's provideAdUnit method.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.data.AdUnit;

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
public final class BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory implements Factory<AdUnit> {
  public final BannerModule module;

  public BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AdUnit get() {
    return provideAdUnit$media_lab_ads_release(module);
  }

  // This static entry point only wraps the given module and does no work until get() is called.
  public static BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory create(BannerModule module) {
    return new BannerModule_ProvideAdUnit$media_lab_ads_releaseFactory(module);
  }

  public static AdUnit provideAdUnit$media_lab_ads_release(BannerModule instance) {
    // The static form returns the value straight from a module without building a factory. A null
    // result still fails the not-null check.
    return Preconditions.checkNotNullFromProvides(instance.provideAdUnit$media_lab_ads_release());
  }
}

/*
 * Supplies the internal AdView to the Dagger graph by calling BannerModule's provideAdView method.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.AdView;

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
public final class BannerModule_ProvideAdView$media_lab_ads_releaseFactory implements Factory<AdView> {
  // The one module instance passed at creation serves every request, and the factory adds no state
  // of its own.
  public final BannerModule module;

  public BannerModule_ProvideAdView$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AdView get() {
    return provideAdView$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAdView$media_lab_ads_releaseFactory create(BannerModule module) {
    return new BannerModule_ProvideAdView$media_lab_ads_releaseFactory(module);
  }

  public static AdView provideAdView$media_lab_ads_release(BannerModule instance) {
    // A null from the module makes checkNotNullFromProvides throw. A missing view therefore shows
    // up when it is injected, not later when it is used.
    return Preconditions.checkNotNullFromProvides(instance.provideAdView$media_lab_ads_release());
  }
}

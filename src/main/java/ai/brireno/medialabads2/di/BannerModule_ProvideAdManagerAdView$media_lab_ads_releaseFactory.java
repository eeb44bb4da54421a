/*
 * Supplies an AdManagerAdView to the Dagger graph by delegating to BannerModule's
 * provideAdManagerAdView method, with no other dependencies.
 */
package ai.brireno.medialabads2.di;

import com.google.android.gms.ads.admanager.AdManagerAdView;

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
public final class BannerModule_ProvideAdManagerAdView$media_lab_ads_releaseFactory implements Factory<AdManagerAdView> {
  public final BannerModule module;

  public BannerModule_ProvideAdManagerAdView$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AdManagerAdView get() {
    // Nothing is cached here, so each call asks the module again. Whether that yields a new view
    // or the same one depends on the module.
    return provideAdManagerAdView$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAdManagerAdView$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideAdManagerAdView$media_lab_ads_releaseFactory(module);
  }

  public static AdManagerAdView provideAdManagerAdView$media_lab_ads_release(BannerModule instance) {
    // checkNotNullFromProvides throws if the module returns null, so callers of get() never
    // receive a null view.
    return Preconditions.checkNotNullFromProvides(instance.provideAdManagerAdView$media_lab_ads_release());
  }
}

/*
 * Supplies an AppLovin MaxAdView to the Dagger graph by calling BannerModule's
 * provideAppLovinAdView method.
 */
package ai.brireno.medialabads2.di;

import com.applovin.mediation.ads.MaxAdView;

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
public final class BannerModule_ProvideAppLovinAdView$media_lab_ads_releaseFactory implements Factory<MaxAdView> {
  // The module given at creation is used for every view this factory hands out.
  public final BannerModule module;

  public BannerModule_ProvideAppLovinAdView$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public MaxAdView get() {
    // The module is called anew on each get(), and this class keeps no reference to the view it
    // returns.
    return provideAppLovinAdView$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAppLovinAdView$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideAppLovinAdView$media_lab_ads_releaseFactory(module);
  }

  public static MaxAdView provideAppLovinAdView$media_lab_ads_release(BannerModule instance) {
    // Throws when the module returns null, so injection sites always receive a MaxAdView instance.
    return Preconditions.checkNotNullFromProvides(instance.provideAppLovinAdView$media_lab_ads_release());
  }
}

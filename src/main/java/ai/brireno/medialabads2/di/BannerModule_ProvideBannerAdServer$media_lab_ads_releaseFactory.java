/*
 * Supplies an AdLoader to the Dagger graph. The value is whatever BannerModule's
 * provideBannerAdServer method returns.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.AdLoader;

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
public final class BannerModule_ProvideBannerAdServer$media_lab_ads_releaseFactory implements Factory<AdLoader> {
  // The module whose provideBannerAdServer method produces each AdLoader handed out here.
  public final BannerModule module;

  public BannerModule_ProvideBannerAdServer$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AdLoader get() {
    // Each call goes back to the module, with no caching in this class.
    return provideBannerAdServer$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideBannerAdServer$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideBannerAdServer$media_lab_ads_releaseFactory(module);
  }

  public static AdLoader provideBannerAdServer$media_lab_ads_release(BannerModule instance) {
    // A null AdLoader from the module is rejected with an exception before it can be injected.
    return Preconditions.checkNotNullFromProvides(instance.provideBannerAdServer$media_lab_ads_release());
  }
}

/*
 * Supplies an AdViewController to the Dagger graph and leaves its construction entirely to
 * BannerModule's provideAdViewController method.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.AdViewController;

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
public final class BannerModule_ProvideAdViewController$media_lab_ads_releaseFactory implements Factory<AdViewController> {
  public final BannerModule module;

  // The module must be non-null by the time get() runs, because the static provide method calls it
  // without checking.
  public BannerModule_ProvideAdViewController$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AdViewController get() {
    // Each call reaches the module again, and this class never stores the controller it returns.
    return provideAdViewController$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAdViewController$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideAdViewController$media_lab_ads_releaseFactory(module);
  }

  public static AdViewController provideAdViewController$media_lab_ads_release(BannerModule instance) {
    // Throws if the module returns null, so no null controller reaches an injection point.
    return Preconditions.checkNotNullFromProvides(instance.provideAdViewController$media_lab_ads_release());
  }
}

/*
 * Supplies the banner's AdSize to the Dagger graph by calling BannerModule's provideAdSize method
 * each time get() runs.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.data.AdSize;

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
public final class BannerModule_ProvideAdSize$media_lab_ads_releaseFactory implements Factory<AdSize> {
  public final BannerModule module;

  // The module instance given at creation is shared by every get() call, so any state it holds
  // decides the size returned.
  public BannerModule_ProvideAdSize$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AdSize get() {
    return provideAdSize$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAdSize$media_lab_ads_releaseFactory create(BannerModule module) {
    return new BannerModule_ProvideAdSize$media_lab_ads_releaseFactory(module);
  }

  public static AdSize provideAdSize$media_lab_ads_release(BannerModule instance) {
    // Throws if the module yields null, so injected AdSize values are never null.
    return Preconditions.checkNotNullFromProvides(instance.provideAdSize$media_lab_ads_release());
  }
}

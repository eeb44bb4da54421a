/*
 * Supplies the ad name String to the Dagger graph from BannerModule's provideAdName method.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BannerModule_ProvideAdName$media_lab_ads_releaseFactory implements Factory<String> {
  public final BannerModule module;

  public BannerModule_ProvideAdName$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideAdName$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAdName$media_lab_ads_releaseFactory create(BannerModule module) {
    return new BannerModule_ProvideAdName$media_lab_ads_releaseFactory(module);
  }

  public static String provideAdName$media_lab_ads_release(BannerModule instance) {
    // A null name from the module is rejected here with an exception instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideAdName$media_lab_ads_release());
  }
}

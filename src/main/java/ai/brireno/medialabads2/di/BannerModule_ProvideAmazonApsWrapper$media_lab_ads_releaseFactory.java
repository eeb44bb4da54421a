/*
 * Supplies an AmazonApsWrapper to the Dagger graph by delegating to BannerModule's
 * provideAmazonApsWrapper method.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.AmazonApsWrapper;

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
public final class BannerModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory implements Factory<AmazonApsWrapper> {
  // The module is the only input. It is stored at construction and reused by every get() call.
  public final BannerModule module;

  public BannerModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AmazonApsWrapper get() {
    return provideAmazonApsWrapper$media_lab_ads_release(module);
  }

  // Builds the factory around the given module without calling it, so the wrapper is only made
  // when get() is first invoked.
  public static BannerModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory(module);
  }

  public static AmazonApsWrapper provideAmazonApsWrapper$media_lab_ads_release(BannerModule instance) {
    // Rejects a null wrapper from the module with an exception, so dependents always receive an
    // instance.
    return Preconditions.checkNotNullFromProvides(instance.provideAmazonApsWrapper$media_lab_ads_release());
  }
}

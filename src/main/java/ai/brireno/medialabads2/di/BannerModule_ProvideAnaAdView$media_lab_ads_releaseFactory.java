/*
 * Supplies an AnaAdView to the Dagger graph from BannerModule's provideAnaAdView method.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AnaAdView;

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
public final class BannerModule_ProvideAnaAdView$media_lab_ads_releaseFactory implements Factory<AnaAdView> {
  // Set once in the constructor and used unchanged by every get() call.
  public final BannerModule module;

  public BannerModule_ProvideAnaAdView$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AnaAdView get() {
    // Each call asks the module again. Whether callers share one view depends on the module and on
    // how the graph wraps this factory.
    return provideAnaAdView$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAnaAdView$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideAnaAdView$media_lab_ads_releaseFactory(module);
  }

  public static AnaAdView provideAnaAdView$media_lab_ads_release(BannerModule instance) {
    // A null from the module fails here with an exception.
    return Preconditions.checkNotNullFromProvides(instance.provideAnaAdView$media_lab_ads_release());
  }
}

/*
 * Supplies the AdaptiveConfig bound under the AdaptiveConfiguration qualifier, produced by the
 * held BannerModule on each get() and checked for null.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("ai.brireno.medialabads2.di.AdaptiveConfiguration")
@DaggerGenerated
public final class BannerModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory implements Factory<AdaptiveConfig> {
  public final BannerModule module;

  public BannerModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory(
      BannerModule module) {
    this.module = module;
  }

  @Override
  public AdaptiveConfig get() {
    // Each call asks the module again; this class keeps no result.
    return providesAdaptiveConfiguration$media_lab_ads_release(module);
  }

  public static BannerModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory(module);
  }

  public static AdaptiveConfig providesAdaptiveConfiguration$media_lab_ads_release(
      BannerModule instance) {
    // Throws NullPointerException if the module returns a null configuration.
    return Preconditions.checkNotNullFromProvides(instance.providesAdaptiveConfiguration$media_lab_ads_release());
  }
}

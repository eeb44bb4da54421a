/*
 * Provides AdaptiveConfig under the AdaptiveConfiguration qualifier, so only injection points
 * marked with that annotation receive it. get() passes the stored module to the static method,
 * which calls the module and refuses null. The binding carries no scope, so the module method runs
 * again on each get().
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
public final class InterstitialModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory implements Factory<AdaptiveConfig> {
  public final InterstitialModule module;

  public InterstitialModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public AdaptiveConfig get() {
    return providesAdaptiveConfiguration$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvidesAdaptiveConfiguration$media_lab_ads_releaseFactory(module);
  }

  public static AdaptiveConfig providesAdaptiveConfiguration$media_lab_ads_release(
      InterstitialModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesAdaptiveConfiguration$media_lab_ads_release());
  }
}

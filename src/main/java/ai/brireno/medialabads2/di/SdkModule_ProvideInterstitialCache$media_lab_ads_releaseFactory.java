/*
 * Supplies the Singleton-scoped AnaInterstitialCache, which SdkModule builds from an Analytics
 * instance. get() first resolves Analytics through its Provider, then hands it to the static
 * method, which calls the module and rejects null.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialCache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideInterstitialCache$media_lab_ads_releaseFactory implements Factory<AnaInterstitialCache> {
  public final SdkModule module;

  /**
   * Kept as a Provider so Analytics is looked up on each get() call, not when the factory is
   * built.
   */
  public final Provider<Analytics> analyticsProvider;

  public SdkModule_ProvideInterstitialCache$media_lab_ads_releaseFactory(
      SdkModule module, Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public AnaInterstitialCache get() {
    // Each call resolves Analytics again and asks the module for a cache, because this class does
    // not remember earlier results.
    return provideInterstitialCache$media_lab_ads_release(module, analyticsProvider.get());
  }

  public static SdkModule_ProvideInterstitialCache$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<Analytics> analyticsProvider) {
    return new SdkModule_ProvideInterstitialCache$media_lab_ads_releaseFactory(
        module, analyticsProvider);
  }

  public static AnaInterstitialCache provideInterstitialCache$media_lab_ads_release(SdkModule module,
      Analytics analytics) {
    return Preconditions.checkNotNullFromProvides(module.provideInterstitialCache$media_lab_ads_release(analytics));
  }
}

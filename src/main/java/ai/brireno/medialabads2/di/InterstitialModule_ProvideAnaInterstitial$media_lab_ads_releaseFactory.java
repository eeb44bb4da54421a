/*
 * Yields AnaInterstitial objects by forwarding to InterstitialModule. create() and the constructor
 * only store the module. The real work happens on get(), which routes through the static provide
 * method and its null check. No scope is declared, so the instance lifetime is whatever the module
 * method gives back.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideAnaInterstitial$media_lab_ads_releaseFactory implements Factory<AnaInterstitial> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideAnaInterstitial$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public AnaInterstitial get() {
    return provideAnaInterstitial$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideAnaInterstitial$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideAnaInterstitial$media_lab_ads_releaseFactory(module);
  }

  /**
   * Static so that a caller already holding a module can obtain the value without building a
   * factory.
   */
  public static AnaInterstitial provideAnaInterstitial$media_lab_ads_release(
      InterstitialModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAnaInterstitial$media_lab_ads_release());
  }
}

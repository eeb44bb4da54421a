/*
 * Supplies InterstitialAdProvider, a type from the applovin package, by calling
 * InterstitialModule. get() routes the stored module through the static provide method, which
 * calls the module and throws NullPointerException on null. The factory caches nothing, so the
 * module method runs on every get() and decides whether the provider object is shared.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.interstitials.internal.adserver.applovin.InterstitialAdProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideInterstitialAdProvider$media_lab_ads_releaseFactory implements Factory<InterstitialAdProvider> {
  /**
   * Set once by the constructor or create(); a null module is not caught there and only fails with
   * NullPointerException when get() runs.
   */
  public final InterstitialModule module;

  public InterstitialModule_ProvideInterstitialAdProvider$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public InterstitialAdProvider get() {
    return provideInterstitialAdProvider$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideInterstitialAdProvider$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideInterstitialAdProvider$media_lab_ads_releaseFactory(module);
  }

  public static InterstitialAdProvider provideInterstitialAdProvider$media_lab_ads_release(
      InterstitialModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideInterstitialAdProvider$media_lab_ads_release());
  }
}

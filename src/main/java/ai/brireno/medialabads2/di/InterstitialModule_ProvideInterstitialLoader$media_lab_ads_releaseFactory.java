/*
 * Provides InterstitialLoader from InterstitialModule. create() or the constructor stores the
 * module, and get() passes it to a static method that calls the module and checks that the result
 * is non-null. The binding is unscoped, so repeated get() calls repeat the module call.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.interstitials.internal.InterstitialLoader;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideInterstitialLoader$media_lab_ads_releaseFactory implements Factory<InterstitialLoader> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideInterstitialLoader$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public InterstitialLoader get() {
    return provideInterstitialLoader$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideInterstitialLoader$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideInterstitialLoader$media_lab_ads_releaseFactory(module);
  }

  public static InterstitialLoader provideInterstitialLoader$media_lab_ads_release(
      InterstitialModule instance) {
    // A null loader from the module throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideInterstitialLoader$media_lab_ads_release());
  }
}

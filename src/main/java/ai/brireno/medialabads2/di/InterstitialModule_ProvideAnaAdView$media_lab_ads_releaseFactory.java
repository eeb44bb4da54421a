/*
 * Hands AnaAdView objects to the injection graph by forwarding to InterstitialModule. get() passes
 * the held module to the static provide method, which calls the module and rejects null. With no
 * scope, nothing is cached here, so each get() reaches the module again.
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
public final class InterstitialModule_ProvideAnaAdView$media_lab_ads_releaseFactory implements Factory<AnaAdView> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideAnaAdView$media_lab_ads_releaseFactory(InterstitialModule module) {
    this.module = module;
  }

  @Override
  public AnaAdView get() {
    return provideAnaAdView$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideAnaAdView$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideAnaAdView$media_lab_ads_releaseFactory(module);
  }

  public static AnaAdView provideAnaAdView$media_lab_ads_release(InterstitialModule instance) {
    // A null from the module throws NullPointerException here rather than reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideAnaAdView$media_lab_ads_release());
  }
}

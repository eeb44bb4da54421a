/*
 * Hands out an AnaAdControllerFactory from the held InterstitialModule, calling the module on each
 * get() and refusing null, so this binding yields a factory object rather than a controller.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * No scope or qualifier is recorded for this binding.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory implements Factory<AnaAdControllerFactory> {
  /**
   * Module consulted on each get() to obtain the controller factory.
   */
  public final InterstitialModule module;

  public InterstitialModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public AnaAdControllerFactory get() {
    // Repeated calls reach the module again; nothing is cached here.
    return provideAnaAdControllerFactory$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    // Defers all work to get(); the module is stored unchecked.
    return new InterstitialModule_ProvideAnaAdControllerFactory$media_lab_ads_releaseFactory(module);
  }

  public static AnaAdControllerFactory provideAnaAdControllerFactory$media_lab_ads_release(
      InterstitialModule instance) {
    // A null result from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideAnaAdControllerFactory$media_lab_ads_release());
  }
}

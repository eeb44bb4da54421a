/*
 * Supplies a kotlin.random.Random from InterstitialModule. get() forwards the module to a static
 * method that calls the module and rejects null. No caching occurs here, so the module fixes
 * whether consumers share one random source and how it is seeded.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlin.random.Random;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideRandom$media_lab_ads_releaseFactory implements Factory<Random> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideRandom$media_lab_ads_releaseFactory(InterstitialModule module) {
    this.module = module;
  }

  @Override
  public Random get() {
    return provideRandom$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideRandom$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideRandom$media_lab_ads_releaseFactory(module);
  }

  public static Random provideRandom$media_lab_ads_release(InterstitialModule instance) {
    // A null from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRandom$media_lab_ads_release());
  }
}

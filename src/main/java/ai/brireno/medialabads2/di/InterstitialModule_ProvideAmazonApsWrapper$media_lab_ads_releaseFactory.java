/*
 * Supplies an AmazonApsWrapper by calling the held InterstitialModule each time get() runs and
 * refusing a null result.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.AmazonApsWrapper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Recorded with no scope and no qualifier.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory implements Factory<AmazonApsWrapper> {
  /**
   * The module that creates the wrapper; it is consulted on every request.
   */
  public final InterstitialModule module;

  public InterstitialModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public AmazonApsWrapper get() {
    // This factory stores no instance, so any sharing of the wrapper must come from the module.
    return provideAmazonApsWrapper$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    // Only wraps the module; the module is not null-checked here.
    return new InterstitialModule_ProvideAmazonApsWrapper$media_lab_ads_releaseFactory(module);
  }

  public static AmazonApsWrapper provideAmazonApsWrapper$media_lab_ads_release(
      InterstitialModule instance) {
    // A null wrapper from the module triggers NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAmazonApsWrapper$media_lab_ads_release());
  }
}

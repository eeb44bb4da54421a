/*
 * Builds OmHelper from InterstitialModule and an Analytics instance drawn from a second provider.
 * get() fetches Analytics first, then hands it with the module to a static method that calls the
 * module and rejects a null result. Analytics is requested on each get(), so the helper receives
 * whatever instance that provider's binding gives.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.OmHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideOmHelper$media_lab_ads_releaseFactory implements Factory<OmHelper> {
  public final InterstitialModule module;

  /**
   * Nothing is asked of this provider until get() runs.
   */
  public final Provider<Analytics> analyticsProvider;

  public InterstitialModule_ProvideOmHelper$media_lab_ads_releaseFactory(InterstitialModule module,
      Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public OmHelper get() {
    return provideOmHelper$media_lab_ads_release(module, analyticsProvider.get());
  }

  public static InterstitialModule_ProvideOmHelper$media_lab_ads_releaseFactory create(
      InterstitialModule module, Provider<Analytics> analyticsProvider) {
    return new InterstitialModule_ProvideOmHelper$media_lab_ads_releaseFactory(module, analyticsProvider);
  }

  public static OmHelper provideOmHelper$media_lab_ads_release(InterstitialModule instance,
      Analytics analytics) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideOmHelper$media_lab_ads_release(analytics));
  }
}

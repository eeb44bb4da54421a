/*
 * Builds a KeywordHelper from InterstitialModule: get() resolves an Analytics from
 * analyticsProvider and passes it into the module's provide method, in the same way as the banner
 * module's keyword factory.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.util.KeywordHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InterstitialModule_ProvideMoPubKeywordHelper$media_lab_ads_releaseFactory implements Factory<KeywordHelper> {
  public final InterstitialModule module;

  public final Provider<Analytics> analyticsProvider;

  public InterstitialModule_ProvideMoPubKeywordHelper$media_lab_ads_releaseFactory(
      InterstitialModule module, Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public KeywordHelper get() {
    // Analytics is resolved before the module method runs, on every call, because nothing is
    // cached in this class.
    return provideMoPubKeywordHelper$media_lab_ads_release(module, analyticsProvider.get());
  }

  public static InterstitialModule_ProvideMoPubKeywordHelper$media_lab_ads_releaseFactory create(
      InterstitialModule module, Provider<Analytics> analyticsProvider) {
    return new InterstitialModule_ProvideMoPubKeywordHelper$media_lab_ads_releaseFactory(module, analyticsProvider);
  }

  public static KeywordHelper provideMoPubKeywordHelper$media_lab_ads_release(
      InterstitialModule instance, Analytics analytics) {
    // The module's result is checked for null; a null throws NullPointerException with this
    // message rather than reaching the caller.
    return Preconditions.checkNotNull(instance.provideMoPubKeywordHelper$media_lab_ads_release(analytics), "Cannot return null from a non-@Nullable @Provides method");
  }
}

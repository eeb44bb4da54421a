/*
 * Builds a KeywordHelper for the banner module: get() asks analyticsProvider for an Analytics,
 * passes it to BannerModule's provide method and returns the result, which must not be null.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.util.KeywordHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BannerModule_ProvideMoPubKeywordHelper$media_lab_ads_releaseFactory implements Factory<KeywordHelper> {
  public final BannerModule module;

  public final Provider<Analytics> analyticsProvider;

  public BannerModule_ProvideMoPubKeywordHelper$media_lab_ads_releaseFactory(BannerModule module,
      Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public KeywordHelper get() {
    // Nothing is cached here, so every get() resolves Analytics again and calls the module method
    // again.
    return provideMoPubKeywordHelper$media_lab_ads_release(module, analyticsProvider.get());
  }

  public static BannerModule_ProvideMoPubKeywordHelper$media_lab_ads_releaseFactory create(
      BannerModule module, Provider<Analytics> analyticsProvider) {
    return new BannerModule_ProvideMoPubKeywordHelper$media_lab_ads_releaseFactory(module, analyticsProvider);
  }

  public static KeywordHelper provideMoPubKeywordHelper$media_lab_ads_release(BannerModule instance,
      Analytics analytics) {
    // A null from the module method becomes a NullPointerException with this message, so callers
    // never receive a null KeywordHelper.
    return Preconditions.checkNotNull(instance.provideMoPubKeywordHelper$media_lab_ads_release(analytics), "Cannot return null from a non-@Nullable @Provides method");
  }
}

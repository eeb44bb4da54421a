/*
 * Creates an OmHelper from an Analytics instance: get() obtains Analytics from its provider, then
 * hands it to the held BannerModule, whose result must be non-null. Nothing is cached between
 * calls.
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

/**
 * Empty metadata: the binding has no scope and no qualifier.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BannerModule_ProvideOmHelper$media_lab_ads_releaseFactory implements Factory<OmHelper> {
  public final BannerModule module;

  /**
   * The Analytics source, asked once per get() call.
   */
  public final Provider<Analytics> analyticsProvider;

  public BannerModule_ProvideOmHelper$media_lab_ads_releaseFactory(BannerModule module,
      Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public OmHelper get() {
    // Analytics is resolved before the module method, so each OmHelper is built with whatever that
    // provider returns at that moment.
    return provideOmHelper$media_lab_ads_release(module, analyticsProvider.get());
  }

  public static BannerModule_ProvideOmHelper$media_lab_ads_releaseFactory create(
      BannerModule module, Provider<Analytics> analyticsProvider) {
    // Stores the module and provider as given; neither is null-checked here.
    return new BannerModule_ProvideOmHelper$media_lab_ads_releaseFactory(module, analyticsProvider);
  }

  public static OmHelper provideOmHelper$media_lab_ads_release(BannerModule instance,
      Analytics analytics) {
    // Callers already holding an Analytics can use this directly; a null OmHelper from the module
    // raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideOmHelper$media_lab_ads_release(analytics));
  }
}

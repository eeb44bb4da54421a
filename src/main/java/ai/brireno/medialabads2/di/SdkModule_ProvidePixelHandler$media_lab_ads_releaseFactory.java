/*
 * Supplies a PixelHandler by taking an Analytics and an OkHttpClient from their providers and
 * passing both to SdkModule.providePixelHandler$media_lab_ads_release. The component obtains the
 * factory through create and calls get whenever a PixelHandler is requested. The static method
 * runs the same construction for callers that already hold the two dependencies.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.PixelHandler;
import ai.brireno.medialabads2.analytics.Analytics;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Singleton scope is only recorded here: the class keeps no instance, so one PixelHandler per
 * graph depends on the component holding the result.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvidePixelHandler$media_lab_ads_releaseFactory implements Factory<PixelHandler> {
  public final SdkModule module;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<OkHttpClient> okHttpClientProvider;

  public SdkModule_ProvidePixelHandler$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Analytics> analyticsProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public PixelHandler get() {
    // Both providers are read on every call, Analytics first and then OkHttpClient, since Java
    // evaluates arguments left to right.
    return providePixelHandler$media_lab_ads_release(module, analyticsProvider.get(), okHttpClientProvider.get());
  }

  public static SdkModule_ProvidePixelHandler$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<Analytics> analyticsProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new SdkModule_ProvidePixelHandler$media_lab_ads_releaseFactory(module, analyticsProvider, okHttpClientProvider);
  }

  public static PixelHandler providePixelHandler$media_lab_ads_release(SdkModule module,
      Analytics analytics, OkHttpClient okHttpClient) {
    // A null from the module method makes checkNotNullFromProvides throw a NullPointerException,
    // so null never enters the graph.
    return Preconditions.checkNotNullFromProvides(module.providePixelHandler$media_lab_ads_release(analytics, okHttpClient));
  }
}

/*
 * Supplies an AnalyticsApi by passing an OkHttpClient from its provider to the module's
 * provideAnalyticsApi method, and rejects a null result. It caches nothing; the component wraps it
 * in DoubleCheck, so the API object is made once.
 */
package ai.brireno.medialabanalytics.di;

import ai.brireno.medialabanalytics.AnalyticsApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava",
  "cast"
})
public final class SdkModule_ProvideAnalyticsApi$media_lab_analytics_releaseFactory implements Factory<AnalyticsApi> {
  public final SdkModule module;

  public final Provider<OkHttpClient> okHttpClientProvider;

  public SdkModule_ProvideAnalyticsApi$media_lab_analytics_releaseFactory(SdkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public AnalyticsApi get() {
    // The OkHttpClient is fetched on each get(), so an unscoped client provider would yield a new
    // client per call.
    return provideAnalyticsApi$media_lab_analytics_release(module, okHttpClientProvider.get());
  }

  public static SdkModule_ProvideAnalyticsApi$media_lab_analytics_releaseFactory create(
      SdkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new SdkModule_ProvideAnalyticsApi$media_lab_analytics_releaseFactory(module, okHttpClientProvider);
  }

  public static AnalyticsApi provideAnalyticsApi$media_lab_analytics_release(
      SdkModule instance, OkHttpClient okHttpClient) {
    // checkNotNullFromProvides throws NullPointerException when the module method returns null, so
    // callers never receive a null AnalyticsApi.
    return Preconditions.checkNotNullFromProvides(instance.provideAnalyticsApi$media_lab_analytics_release(okHttpClient));
  }
}

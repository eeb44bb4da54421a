/*
 * Produces a Retrofit instance from an OkHttpClient and SharedPreferences, both pulled from
 * providers and handed to SdkModule.provideRetrofit$media_lab_ads_release. The component builds
 * the factory via create and calls get per request. The static method applies the same
 * construction to dependencies the caller already has, which keeps the module call in one place.
 */
package ai.brireno.medialabads2.di;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Unscoped: no scope value is recorded, so each get goes back to the module and can yield a new
 * Retrofit.
 */
@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideRetrofit$media_lab_ads_releaseFactory implements Factory<Retrofit> {
  public final SdkModule module;

  // Named qualifiers are recorded for this binding, so which OkHttpClient arrives here is fixed by
  // the component wiring, not by the type alone.
  public final Provider<OkHttpClient> okHttpClientProvider;

  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public SdkModule_ProvideRetrofit$media_lab_ads_releaseFactory(SdkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public Retrofit get() {
    // The client provider is read before the preferences provider on each call.
    return provideRetrofit$media_lab_ads_release(module, okHttpClientProvider.get(), sharedPreferencesProvider.get());
  }

  public static SdkModule_ProvideRetrofit$media_lab_ads_releaseFactory create(SdkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SdkModule_ProvideRetrofit$media_lab_ads_releaseFactory(module, okHttpClientProvider, sharedPreferencesProvider);
  }

  public static Retrofit provideRetrofit$media_lab_ads_release(SdkModule module,
      OkHttpClient okHttpClient, SharedPreferences sharedPreferences) {
    // A null from the module becomes a NullPointerException rather than a null Retrofit passed to
    // services.
    return Preconditions.checkNotNullFromProvides(module.provideRetrofit$media_lab_ads_release(okHttpClient, sharedPreferences));
  }
}

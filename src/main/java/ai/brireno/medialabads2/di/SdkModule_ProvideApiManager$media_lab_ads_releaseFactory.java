/*
 * Creates the ApiManager from a Retrofit instance. get() pulls Retrofit from its provider and
 * passes it, with SdkModule, to the static method, which calls the module and throws a
 * NullPointerException if it returns null. The Singleton scope is only recorded here, and this
 * factory calls the module again on each get().
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.network.ApiManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import retrofit2.Retrofit;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SdkModule_ProvideApiManager$media_lab_ads_releaseFactory implements Factory<ApiManager> {
  public final SdkModule module;

  // Retrofit is read through a Provider on each get(), so whether the same Retrofit is reused
  // depends on how that provider is bound.
  public final Provider<Retrofit> retrofitProvider;

  public SdkModule_ProvideApiManager$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiManager get() {
    return provideApiManager$media_lab_ads_release(module, retrofitProvider.get());
  }

  public static SdkModule_ProvideApiManager$media_lab_ads_releaseFactory create(SdkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new SdkModule_ProvideApiManager$media_lab_ads_releaseFactory(module, retrofitProvider);
  }

  public static ApiManager provideApiManager$media_lab_ads_release(SdkModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideApiManager$media_lab_ads_release(retrofit));
  }
}

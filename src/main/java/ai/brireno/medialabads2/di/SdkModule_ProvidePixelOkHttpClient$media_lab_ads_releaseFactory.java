/*
 * Builds the OkHttpClient used for pixel requests by giving SdkModule a WebUserAgentProvider taken
 * from its provider. The component creates the factory with create and calls get on demand. The
 * static method runs the same module call directly.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.network.WebUserAgentProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * An empty scope value marks the binding unscoped, so every get asks the module again and may
 * return a distinct client.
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
public final class SdkModule_ProvidePixelOkHttpClient$media_lab_ads_releaseFactory implements Factory<OkHttpClient> {
  public final SdkModule module;

  public final Provider<WebUserAgentProvider> webUserAgentProvider;

  public SdkModule_ProvidePixelOkHttpClient$media_lab_ads_releaseFactory(SdkModule module,
      Provider<WebUserAgentProvider> webUserAgentProvider) {
    this.module = module;
    this.webUserAgentProvider = webUserAgentProvider;
  }

  @Override
  public OkHttpClient get() {
    // The user-agent provider is resolved on each call, not once at construction, so a scoped
    // WebUserAgentProvider is shared while an unscoped one is rebuilt.
    return providePixelOkHttpClient$media_lab_ads_release(module, webUserAgentProvider.get());
  }

  public static SdkModule_ProvidePixelOkHttpClient$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<WebUserAgentProvider> webUserAgentProvider) {
    return new SdkModule_ProvidePixelOkHttpClient$media_lab_ads_releaseFactory(module, webUserAgentProvider);
  }

  public static OkHttpClient providePixelOkHttpClient$media_lab_ads_release(SdkModule module,
      WebUserAgentProvider webUserAgentProvider) {
    // A null client from the module raises a NullPointerException here instead of being handed to
    // dependents.
    return Preconditions.checkNotNullFromProvides(module.providePixelOkHttpClient$media_lab_ads_release(webUserAgentProvider));
  }
}

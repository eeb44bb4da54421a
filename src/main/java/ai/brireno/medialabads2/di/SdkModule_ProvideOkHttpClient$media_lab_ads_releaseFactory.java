/*
 * Builds an OkHttpClient under a @Named qualifier by passing a WebUserAgentProvider to SdkModule.
 * On each get(), the user-agent provider is fetched through a javax.inject.Provider, the module
 * builds the client, and a null result is rejected. No scope is recorded and no field holds the
 * client, so each get() goes back to the module.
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

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SdkModule_ProvideOkHttpClient$media_lab_ads_releaseFactory implements Factory<OkHttpClient> {
  public final SdkModule module;

  /**
   * Resolved only when get() runs.
   */
  public final Provider<WebUserAgentProvider> userAgentProvider;

  public SdkModule_ProvideOkHttpClient$media_lab_ads_releaseFactory(
      SdkModule module, Provider<WebUserAgentProvider> userAgentProvider) {
    this.module = module;
    this.userAgentProvider = userAgentProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient$media_lab_ads_release(module, userAgentProvider.get());
  }

  public static SdkModule_ProvideOkHttpClient$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<WebUserAgentProvider> userAgentProvider) {
    return new SdkModule_ProvideOkHttpClient$media_lab_ads_releaseFactory(
        module, userAgentProvider);
  }

  public static OkHttpClient provideOkHttpClient$media_lab_ads_release(SdkModule module,
      WebUserAgentProvider provider) {
    // Throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideOkHttpClient$media_lab_ads_release(provider));
  }
}

/*
 * Supplies a WebUserAgentProvider by passing a Context, a WebSettingsWrapper and an Analytics
 * instance to SdkModule. get() resolves the three providers and hands their values to the static
 * method, which calls the module and rejects a null result. The scope metadata marks the binding
 * as singleton and the qualifier metadata marks it as @Named, but get() itself keeps nothing and
 * calls the module on every invocation.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.network.WebSettingsWrapper;
import ai.brireno.medialabads2.network.WebUserAgentProvider;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvideWebUserAgent$media_lab_ads_releaseFactory implements Factory<WebUserAgentProvider> {
  public final SdkModule module;

  public final Provider<Context> contextProvider;

  public final Provider<WebSettingsWrapper> wrapperProvider;

  public final Provider<Analytics> analyticsProvider;

  public SdkModule_ProvideWebUserAgent$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Context> contextProvider, Provider<WebSettingsWrapper> wrapperProvider,
      Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.wrapperProvider = wrapperProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public WebUserAgentProvider get() {
    // Java evaluates arguments left to right, so the context is fetched first, then the wrapper,
    // then analytics. If an earlier provider throws, the later ones are never asked.
    return provideWebUserAgent$media_lab_ads_release(module, contextProvider.get(), wrapperProvider.get(), analyticsProvider.get());
  }

  public static SdkModule_ProvideWebUserAgent$media_lab_ads_releaseFactory create(SdkModule module,
      Provider<Context> contextProvider, Provider<WebSettingsWrapper> wrapperProvider,
      Provider<Analytics> analyticsProvider) {
    return new SdkModule_ProvideWebUserAgent$media_lab_ads_releaseFactory(module, contextProvider, wrapperProvider, analyticsProvider);
  }

  // This method is static so a caller that already holds plain instances can get the value without
  // Provider wrappers. checkNotNullFromProvides throws a NullPointerException when the module
  // returns null.
  public static WebUserAgentProvider provideWebUserAgent$media_lab_ads_release(SdkModule instance,
      Context context, WebSettingsWrapper wrapper, Analytics analytics) {
    return Preconditions.checkNotNullFromProvides(instance.provideWebUserAgent$media_lab_ads_release(context, wrapper, analytics));
  }
}

/*
 * Builds a WebView from a Context through SdkModule, as a @Named binding with no scope. Unlike the
 * other SdkModule factories here, the module's result is returned unchecked. get() may therefore
 * return null, and every consumer has to allow for that.
 */
package ai.brireno.medialabads2.di;

import android.content.Context;
import android.webkit.WebView;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import org.jetbrains.annotations.Nullable;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvideWebView$media_lab_ads_releaseFactory implements Factory<WebView> {
  public final SdkModule module;

  public final Provider<Context> contextProvider;

  public SdkModule_ProvideWebView$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  @Nullable
  public WebView get() {
    // Each call fetches the Context again and asks the module again. This factory caches nothing.
    return provideWebView$media_lab_ads_release(module, contextProvider.get());
  }

  public static SdkModule_ProvideWebView$media_lab_ads_releaseFactory create(SdkModule module,
      Provider<Context> contextProvider) {
    return new SdkModule_ProvideWebView$media_lab_ads_releaseFactory(module, contextProvider);
  }

  @Nullable
  public static WebView provideWebView$media_lab_ads_release(SdkModule instance, Context context) {
    return instance.provideWebView$media_lab_ads_release(context);
  }
}

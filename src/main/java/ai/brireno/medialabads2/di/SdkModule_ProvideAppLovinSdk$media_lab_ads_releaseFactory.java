/*
 * Hands out an AppLovinSdk built by SdkModule from an Android Context. get() resolves the Context
 * provider, and the static method calls the module with it and throws if the module returns null.
 * The binding is unscoped and named, so each get() repeats the module call.
 */
package ai.brireno.medialabads2.di;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SdkModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory implements Factory<AppLovinSdk> {
  public final SdkModule module;

  public final Provider<Context> contextProvider;

  public SdkModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppLovinSdk get() {
    // The Context is fetched before the module call on every get(), and a failing Context provider
    // stops the call before the module runs.
    return provideAppLovinSdk$media_lab_ads_release(module, contextProvider.get());
  }

  public static SdkModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory create(SdkModule module,
      Provider<Context> contextProvider) {
    return new SdkModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory(module, contextProvider);
  }

  // This can be called directly when a Context is already at hand.
  public static AppLovinSdk provideAppLovinSdk$media_lab_ads_release(SdkModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppLovinSdk$media_lab_ads_release(context));
  }
}

/*
 * Provides SharedPreferences by handing a Context, drawn from its provider, to
 * SdkModule.provideSharedPreferences$media_lab_ads_release. The component obtains the factory via
 * create and calls get when preferences are injected. The static method does the same for a
 * Context the caller already has.
 */
package ai.brireno.medialabads2.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Singleton and Named are recorded, yet nothing is cached here; sharing one preferences object per
 * graph depends on the component keeping the result.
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
public final class SdkModule_ProvideSharedPreferences$media_lab_ads_releaseFactory implements Factory<SharedPreferences> {
  public final SdkModule module;

  public final Provider<Context> contextProvider;

  public SdkModule_ProvideSharedPreferences$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The Context is fetched anew on every call before the module is asked.
    return provideSharedPreferences$media_lab_ads_release(module, contextProvider.get());
  }

  public static SdkModule_ProvideSharedPreferences$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<Context> contextProvider) {
    return new SdkModule_ProvideSharedPreferences$media_lab_ads_releaseFactory(module, contextProvider);
  }

  public static SharedPreferences provideSharedPreferences$media_lab_ads_release(SdkModule module,
      Context context) {
    // A null preferences object from the module causes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideSharedPreferences$media_lab_ads_release(context));
  }
}

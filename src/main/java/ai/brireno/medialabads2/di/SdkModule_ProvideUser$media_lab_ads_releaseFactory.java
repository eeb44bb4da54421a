/*
 * Supplies the User object by passing SharedPreferences, taken from its provider, to
 * SdkModule.provideUser$media_lab_ads_release. The component calls create once and get per
 * injection. The static method repeats the same module call for preferences the caller already
 * has.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.data.User;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Singleton scope is recorded but not enforced here; each get builds through the module unless the
 * component keeps the first result.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideUser$media_lab_ads_releaseFactory implements Factory<User> {
  public final SdkModule module;

  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public SdkModule_ProvideUser$media_lab_ads_releaseFactory(SdkModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public User get() {
    // Preferences are pulled from their provider on every call, so whichever preferences binding
    // the component wires in is what the module receives.
    return provideUser$media_lab_ads_release(module, sharedPreferencesProvider.get());
  }

  public static SdkModule_ProvideUser$media_lab_ads_releaseFactory create(SdkModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SdkModule_ProvideUser$media_lab_ads_releaseFactory(module, sharedPreferencesProvider);
  }

  public static User provideUser$media_lab_ads_release(SdkModule module,
      SharedPreferences sharedPreferences) {
    // The module result must not be null, or checkNotNullFromProvides throws a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideUser$media_lab_ads_release(sharedPreferences));
  }
}

/*
 * Supplies a singleton PropertyRepository that SdkModule builds from a SharedPreferences instance.
 * get() resolves the preferences provider, and the static method then calls the module and throws
 * on a null result. Callers that already hold preferences can use the static method directly.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.storage.PropertyRepository;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvidesPropertyRepository$media_lab_ads_releaseFactory implements Factory<PropertyRepository> {
  public final SdkModule module;

  public final Provider<SharedPreferences> preferencesProvider;

  public SdkModule_ProvidesPropertyRepository$media_lab_ads_releaseFactory(SdkModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    // Only the Provider is kept, not the preferences. The SharedPreferences instance that gets
    // used is therefore decided at each get().
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PropertyRepository get() {
    return providesPropertyRepository$media_lab_ads_release(module, preferencesProvider.get());
  }

  public static SdkModule_ProvidesPropertyRepository$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<SharedPreferences> preferencesProvider) {
    return new SdkModule_ProvidesPropertyRepository$media_lab_ads_releaseFactory(module, preferencesProvider);
  }

  public static PropertyRepository providesPropertyRepository$media_lab_ads_release(SdkModule instance,
      SharedPreferences preferences) {
    // A null from the module fails fast with a NullPointerException rather than reaching the
    // repository's users.
    return Preconditions.checkNotNullFromProvides(instance.providesPropertyRepository$media_lab_ads_release(preferences));
  }
}

/*
 * Builds LocalPropertyRepository objects for Dagger from a SharedPreferences provider.
 */
package ai.brireno.medialabads2.storage;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The Singleton scope is only recorded here as metadata. get() itself keeps no instance and builds
 * a new repository on every call.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocalPropertyRepository_Factory implements Factory<LocalPropertyRepository> {
  public final Provider<SharedPreferences> preferencesProvider;

  public LocalPropertyRepository_Factory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public LocalPropertyRepository get() {
    // Reads the provider again on each call, then delegates to newInstance.
    return newInstance(preferencesProvider.get());
  }

  public static LocalPropertyRepository_Factory create(
      Provider<SharedPreferences> preferencesProvider) {
    return new LocalPropertyRepository_Factory(preferencesProvider);
  }

  // Takes the preferences directly, so a repository can be built without any provider.
  public static LocalPropertyRepository newInstance(SharedPreferences preferences) {
    return new LocalPropertyRepository(preferences);
  }
}

/*
 * Creates DebugOptionsDelegate objects from a SharedPreferences provider.
 */
package ai.brireno.medialabads2.ui.sdk.options;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * No scope is recorded. get() builds a fresh delegate on every call and reads the provider each
 * time.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DebugOptionsDelegate_Factory implements Factory<DebugOptionsDelegate> {
  public final Provider<SharedPreferences> preferencesProvider;

  public DebugOptionsDelegate_Factory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public DebugOptionsDelegate get() {
    return newInstance(preferencesProvider.get());
  }

  public static DebugOptionsDelegate_Factory create(
      Provider<SharedPreferences> preferencesProvider) {
    return new DebugOptionsDelegate_Factory(preferencesProvider);
  }

  // Builds a delegate from preferences passed in directly, bypassing the provider.
  public static DebugOptionsDelegate newInstance(SharedPreferences preferences) {
    return new DebugOptionsDelegate(preferences);
  }
}

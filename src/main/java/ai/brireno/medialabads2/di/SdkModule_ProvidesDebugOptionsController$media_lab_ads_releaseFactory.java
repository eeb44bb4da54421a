/*
 * Supplies a singleton DebugOptionsController that SdkModule builds from SharedPreferences. get()
 * pulls the preferences from their provider at call time and passes them to the static method,
 * which calls the module and rejects null. Because the preferences are resolved lazily, their
 * provider is not touched until the first get().
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ui.sdk.options.DebugOptionsController;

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
public final class SdkModule_ProvidesDebugOptionsController$media_lab_ads_releaseFactory implements Factory<DebugOptionsController> {
  public final SdkModule module;

  public final Provider<SharedPreferences> preferencesProvider;

  public SdkModule_ProvidesDebugOptionsController$media_lab_ads_releaseFactory(SdkModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public DebugOptionsController get() {
    // Nothing is stored between calls, so calling get() twice asks the module twice. The singleton
    // scope recorded above is not enforced in this class.
    return providesDebugOptionsController$media_lab_ads_release(module, preferencesProvider.get());
  }

  public static SdkModule_ProvidesDebugOptionsController$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<SharedPreferences> preferencesProvider) {
    return new SdkModule_ProvidesDebugOptionsController$media_lab_ads_releaseFactory(module, preferencesProvider);
  }

  public static DebugOptionsController providesDebugOptionsController$media_lab_ads_release(
      SdkModule instance, SharedPreferences preferences) {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesDebugOptionsController$media_lab_ads_release(preferences));
  }
}

/*
 * Produces UidPreferences for Dagger from an SdkModule and a SharedPreferences provider. get()
 * resolves the SharedPreferences dependency on each call, then the static helper hands it to the
 * module's provider method and rejects a null result. The preferences dependency must therefore be
 * resolvable before UidPreferences can be built.
 */
package ai.brireno.medialabanalytics.di;

import ai.brireno.medialabanalytics.UidPreferences;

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
public final class SdkModule_ProvidesUidPreferences$media_lab_analytics_releaseFactory implements Factory<UidPreferences> {
  public final SdkModule module;

  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public SdkModule_ProvidesUidPreferences$media_lab_analytics_releaseFactory(SdkModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public UidPreferences get() {
    // The SharedPreferences instance comes from the injected provider, so whatever scoping that
    // provider applies decides whether the instance is shared.
    return providesUidPreferences$media_lab_analytics_release(module, sharedPreferencesProvider.get());
  }

  public static SdkModule_ProvidesUidPreferences$media_lab_analytics_releaseFactory create(
      SdkModule module, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SdkModule_ProvidesUidPreferences$media_lab_analytics_releaseFactory(module, sharedPreferencesProvider);
  }

  public static UidPreferences providesUidPreferences$media_lab_analytics_release(SdkModule instance,
      SharedPreferences sharedPreferences) {
    return Preconditions.checkNotNullFromProvides(instance.providesUidPreferences$media_lab_analytics_release(sharedPreferences));
  }
}

/*
 * Builds the Analytics object from SdkModule using an Android Context, SharedPreferences and a
 * BrireNoAnalytics instance. The three providers are stored at construction. get() resolves them
 * and passes the values, with the module, to the static method, which calls the module and throws
 * on a null result. The Singleton scope appears only as metadata, so this class does not reuse an
 * Analytics between calls.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabanalytics.BrireNoAnalytics;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SdkModule_ProvideAnalytics$media_lab_ads_releaseFactory implements Factory<Analytics> {
  public final SdkModule module;

  public final Provider<Context> contextProvider;

  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public final Provider<BrireNoAnalytics> brireNoAnalyticsProvider;

  public SdkModule_ProvideAnalytics$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BrireNoAnalytics> brireNoAnalyticsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.brireNoAnalyticsProvider = brireNoAnalyticsProvider;
  }

  // Context, preferences and BrireNoAnalytics are read in that order on every call. Any scoping
  // of those three comes from their own providers.
  @Override
  public Analytics get() {
    return provideAnalytics$media_lab_ads_release(module, contextProvider.get(), sharedPreferencesProvider.get(), brireNoAnalyticsProvider.get());
  }

  public static SdkModule_ProvideAnalytics$media_lab_ads_releaseFactory create(SdkModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<BrireNoAnalytics> brireNoAnalyticsProvider) {
    return new SdkModule_ProvideAnalytics$media_lab_ads_releaseFactory(module, contextProvider, sharedPreferencesProvider, brireNoAnalyticsProvider);
  }

  // The parameter names differ from the provider fields: preferences matches
  // sharedPreferencesProvider and analytics matches brireNoAnalyticsProvider. The module receives
  // the BrireNoAnalytics value as analytics; this is not the Analytics that is returned.
  public static Analytics provideAnalytics$media_lab_ads_release(SdkModule instance, Context context,
      SharedPreferences preferences, BrireNoAnalytics analytics) {
    return Preconditions.checkNotNullFromProvides(instance.provideAnalytics$media_lab_ads_release(context, preferences, analytics));
  }
}

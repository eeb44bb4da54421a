/*
 * Builds an AdBlockDetector from SdkModule and four dependencies taken from providers. The
 * constructor or create() stores the module and the four providers. Each get() resolves every
 * provider once and passes the results to the static method, which calls the module and rejects
 * null. Nothing is cached here, so every get() yields whatever the module returns for a new call.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.EventListener;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.network.AdBlockDetector;
import ai.brireno.medialabanalytics.BrireNoAnalytics;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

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
public final class SdkModule_ProvideAdBlockDetector$media_lab_ads_releaseFactory implements Factory<AdBlockDetector> {
  public final SdkModule module;

  public final Provider<BrireNoAnalytics> brireNoAnalyticsProvider;

  public final Provider<OkHttpClient> okHttpClientProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<EventListener> eventListenerProvider;

  public SdkModule_ProvideAdBlockDetector$media_lab_ads_releaseFactory(SdkModule module,
      Provider<BrireNoAnalytics> brireNoAnalyticsProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Analytics> analyticsProvider,
      Provider<EventListener> eventListenerProvider) {
    this.module = module;
    this.brireNoAnalyticsProvider = brireNoAnalyticsProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.analyticsProvider = analyticsProvider;
    this.eventListenerProvider = eventListenerProvider;
  }

  @Override
  public AdBlockDetector get() {
    // Java evaluates these arguments left to right, so BrireNoAnalytics, OkHttpClient, Analytics
    // and EventListener are requested in that order; a provider that throws stops the call before
    // the module is reached.
    return provideAdBlockDetector$media_lab_ads_release(module, brireNoAnalyticsProvider.get(), okHttpClientProvider.get(), analyticsProvider.get(), eventListenerProvider.get());
  }

  public static SdkModule_ProvideAdBlockDetector$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<BrireNoAnalytics> brireNoAnalyticsProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Analytics> analyticsProvider,
      Provider<EventListener> eventListenerProvider) {
    return new SdkModule_ProvideAdBlockDetector$media_lab_ads_releaseFactory(module, brireNoAnalyticsProvider, okHttpClientProvider, analyticsProvider, eventListenerProvider);
  }

  // This public static entry skips the providers, so callers that already hold the four values can
  // get a null-checked AdBlockDetector without building a factory.
  public static AdBlockDetector provideAdBlockDetector$media_lab_ads_release(SdkModule instance,
      BrireNoAnalytics brireNoAnalytics, OkHttpClient okHttpClient, Analytics analytics,
      EventListener eventListener) {
    return Preconditions.checkNotNullFromProvides(instance.provideAdBlockDetector$media_lab_ads_release(brireNoAnalytics, okHttpClient, analytics, eventListener));
  }
}

/*
 * Builds a Datametrical by pulling seven dependencies from providers and handing them, with the
 * module, to the module's provideDatametrical method. get() resolves the context, handler,
 * AnalyticsApi, Heartbeat, process Lifecycle, Logger and UidPreferences in that order on each
 * call, and the static method rejects a null result. The factory caches nothing;
 * DaggerSdkComponent wraps it in DoubleCheck, so one Datametrical is shared by all the
 * BrireNoAnalytics objects it injects.
 */
package ai.brireno.medialabanalytics.di;

import ai.brireno.medialabanalytics.AnalyticsApi;
import ai.brireno.medialabanalytics.Datametrical;
import ai.brireno.medialabanalytics.Heartbeat;
import ai.brireno.medialabanalytics.Logger;
import ai.brireno.medialabanalytics.UidPreferences;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Records that a Named qualifier takes part in this binding; in DaggerSdkComponent the handler
 * argument comes from workerHandlerProvider.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava",
  "cast"
})
public final class SdkModule_ProvideDatametrical$media_lab_analytics_releaseFactory implements Factory<Datametrical> {
  public final SdkModule module;

  public final Provider<Context> contextProvider;

  // Receives the worker Handler in DaggerSdkComponent, while Heartbeat is given the main Handler.
  public final Provider<Handler> handlerProvider;

  public final Provider<AnalyticsApi> analyticsApiProvider;

  public final Provider<Heartbeat> heartbeatProvider;

  public final Provider<Lifecycle> lifecycleProvider;

  public final Provider<Logger> loggerProvider;

  public final Provider<UidPreferences> uidPreferencesProvider;

  // Only stores the providers; none is called until get(), so building the factory never creates a
  // dependency.
  public SdkModule_ProvideDatametrical$media_lab_analytics_releaseFactory(SdkModule module,
      Provider<Context> contextProvider, Provider<Handler> handlerProvider,
      Provider<AnalyticsApi> analyticsApiProvider, Provider<Heartbeat> heartbeatProvider,
      Provider<Lifecycle> lifecycleProvider, Provider<Logger> loggerProvider,
      Provider<UidPreferences> uidPreferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
    this.analyticsApiProvider = analyticsApiProvider;
    this.heartbeatProvider = heartbeatProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.loggerProvider = loggerProvider;
    this.uidPreferencesProvider = uidPreferencesProvider;
  }

  @Override
  public Datametrical get() {
    // Each get() calls every provider. In DaggerSdkComponent the context, lifecycle and logger
    // providers are unscoped, so those three go back to the module on every call, while the
    // memoized ones return their cached objects.
    return provideDatametrical$media_lab_analytics_release(module, contextProvider.get(), handlerProvider.get(), analyticsApiProvider.get(), heartbeatProvider.get(), lifecycleProvider.get(), loggerProvider.get(), uidPreferencesProvider.get());
  }

  public static SdkModule_ProvideDatametrical$media_lab_analytics_releaseFactory create(
      SdkModule module, Provider<Context> contextProvider, Provider<Handler> handlerProvider,
      Provider<AnalyticsApi> analyticsApiProvider, Provider<Heartbeat> heartbeatProvider,
      Provider<Lifecycle> lifecycleProvider, Provider<Logger> loggerProvider,
      Provider<UidPreferences> uidPreferencesProvider) {
    return new SdkModule_ProvideDatametrical$media_lab_analytics_releaseFactory(module, contextProvider, handlerProvider, analyticsApiProvider, heartbeatProvider, lifecycleProvider, loggerProvider, uidPreferencesProvider);
  }

  public static Datametrical provideDatametrical$media_lab_analytics_release(SdkModule instance,
      Context context, Handler handler, AnalyticsApi analyticsApi, Heartbeat heartbeat,
      Lifecycle processLifecycle, Logger logger, UidPreferences uidPreferences) {
    // A null Datametrical from the module throws NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideDatametrical$media_lab_analytics_release(context, handler, analyticsApi, heartbeat, processLifecycle, logger, uidPreferences));
  }
}

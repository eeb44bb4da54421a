/*
 * Builds Heartbeat objects from six providers: a Handler, a Lifecycle, an AnalyticsApi, an
 * ElapsedTimeClock, a CurrentTime and a Logger. get() asks each provider for its value and passes
 * them to newInstance, which calls the Heartbeat constructor. The factory caches nothing itself;
 * DaggerSdkComponent wraps it in DoubleCheck, so one Heartbeat is built there and then reused.
 */
package ai.brireno.medialabanalytics;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The Singleton and Named entries are metadata only; the scoping comes from the caller's
 * DoubleCheck wrapper, and in DaggerSdkComponent the Handler given here is the main handler, not
 * the worker one.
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
public final class Heartbeat_Factory implements Factory<Heartbeat> {
  public final Provider<Handler> handlerProvider;

  public final Provider<Lifecycle> lifecycleProvider;

  public final Provider<AnalyticsApi> analyticsApiProvider;

  public final Provider<ElapsedTimeClock> elapsedTimeClockProvider;

  public final Provider<CurrentTime> currentTimeProvider;

  public final Provider<Logger> loggerProvider;

  public Heartbeat_Factory(Provider<Handler> handlerProvider,
      Provider<Lifecycle> lifecycleProvider, Provider<AnalyticsApi> analyticsApiProvider,
      Provider<ElapsedTimeClock> elapsedTimeClockProvider,
      Provider<CurrentTime> currentTimeProvider, Provider<Logger> loggerProvider) {
    this.handlerProvider = handlerProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.analyticsApiProvider = analyticsApiProvider;
    this.elapsedTimeClockProvider = elapsedTimeClockProvider;
    this.currentTimeProvider = currentTimeProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public Heartbeat get() {
    // Dependencies are resolved in constructor-argument order on every call, so without an outer
    // cache each call yields a new Heartbeat.
    return newInstance(handlerProvider.get(), lifecycleProvider.get(), analyticsApiProvider.get(), elapsedTimeClockProvider.get(), currentTimeProvider.get(), loggerProvider.get());
  }

  public static Heartbeat_Factory create(Provider<Handler> handlerProvider,
      Provider<Lifecycle> lifecycleProvider, Provider<AnalyticsApi> analyticsApiProvider,
      Provider<ElapsedTimeClock> elapsedTimeClockProvider,
      Provider<CurrentTime> currentTimeProvider, Provider<Logger> loggerProvider) {
    return new Heartbeat_Factory(handlerProvider, lifecycleProvider, analyticsApiProvider, elapsedTimeClockProvider, currentTimeProvider, loggerProvider);
  }

  // The argument order mirrors the Heartbeat constructor, and the component relies on that order
  // when it hands its providers to create.
  public static Heartbeat newInstance(Handler handler, Lifecycle lifecycle, AnalyticsApi analyticsApi,
      ElapsedTimeClock elapsedTimeClock, CurrentTime currentTime, Logger logger) {
    return new Heartbeat(handler, lifecycle, analyticsApi, elapsedTimeClock, currentTime, logger);
  }
}

/*
 * Fills nine fields of a ClickHandler from Dagger providers. The providers are stored at
 * construction, and injectMembers calls get on each one once, then passes the value to a static
 * setter that assigns the field directly. Two bindings are chosen by Named qualifiers: the app
 * context and the main handler. The static setters can also be called one at a time, and each
 * overwrites just its own field.
 */
package ai.brireno.medialabads2.banners.internal;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.di.AdaptiveConfig;
import ai.brireno.medialabads2.util.SystemClockWrapper;
import ai.brireno.medialabads2.util.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Names the qualifier types in use. Named separates the app_context Context and the main_handler
 * Handler from other bindings of those types.
 */
@QualifierMetadata({
    "javax.inject.Named",
    "ai.brireno.medialabads2.di.AdaptiveConfiguration"
})
@DaggerGenerated
public final class ClickHandler_MembersInjector implements MembersInjector<ClickHandler> {
  public final Provider<Context> contextProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<Util> utilProvider;

  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public final Provider<SystemClockWrapper> systemClockProvider;

  public final Provider<AdaptiveConfig> adaptiveConfigProvider;

  public final Provider<AdSize> adSizeProvider;

  public final Provider<Handler> handlerProvider;

  // Keeps the nine providers as given, with no calls and no null checks. A null provider only
  // surfaces as a NullPointerException inside injectMembers.
  public ClickHandler_MembersInjector(Provider<Context> contextProvider,
      Provider<AdUnit> adUnitProvider, Provider<Analytics> analyticsProvider,
      Provider<Util> utilProvider, Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SystemClockWrapper> systemClockProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider, Provider<AdSize> adSizeProvider,
      Provider<Handler> handlerProvider) {
    this.contextProvider = contextProvider;
    this.adUnitProvider = adUnitProvider;
    this.analyticsProvider = analyticsProvider;
    this.utilProvider = utilProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.systemClockProvider = systemClockProvider;
    this.adaptiveConfigProvider = adaptiveConfigProvider;
    this.adSizeProvider = adSizeProvider;
    this.handlerProvider = handlerProvider;
  }

  // Passes the providers to the constructor in the same positional order. Reordering arguments of
  // different types would not compile, so mismatches are caught early.
  public static MembersInjector<ClickHandler> create(Provider<Context> contextProvider,
      Provider<AdUnit> adUnitProvider, Provider<Analytics> analyticsProvider,
      Provider<Util> utilProvider, Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SystemClockWrapper> systemClockProvider,
      Provider<AdaptiveConfig> adaptiveConfigProvider, Provider<AdSize> adSizeProvider,
      Provider<Handler> handlerProvider) {
    return new ClickHandler_MembersInjector(contextProvider, adUnitProvider, analyticsProvider, utilProvider, sharedPreferencesProvider, systemClockProvider, adaptiveConfigProvider, adSizeProvider, handlerProvider);
  }

  // Injection order is context, ad unit, analytics, util, shared preferences, clock, adaptive
  // config, ad size, then handler. The setters below are declared alphabetically, but that order
  // has no effect; only this sequence decides which fields are already set if a get throws
  // partway.
  @Override
  public void injectMembers(ClickHandler instance) {
    injectContext(instance, contextProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectUtil(instance, utilProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectSystemClock(instance, systemClockProvider.get());
    injectAdaptiveConfig(instance, adaptiveConfigProvider.get());
    injectAdSize(instance, adSizeProvider.get());
    injectHandler(instance, handlerProvider.get());
  }

  // Like every setter here, it assigns without checks, so calling it again replaces the earlier
  // value.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.ClickHandler.adSize")
  public static void injectAdSize(ClickHandler instance, AdSize adSize) {
    instance.adSize = adSize;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.ClickHandler.adUnit")
  public static void injectAdUnit(ClickHandler instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.ClickHandler.adaptiveConfig")
  public static void injectAdaptiveConfig(ClickHandler instance, AdaptiveConfig adaptiveConfig) {
    instance.adaptiveConfig = adaptiveConfig;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.ClickHandler.analytics")
  public static void injectAnalytics(ClickHandler instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  // The app_context qualifier picks this Context binding over any other Context in the graph. The
  // handler is still set to the context this binding returns.
  @Named("app_context")
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.ClickHandler.context")
  public static void injectContext(ClickHandler instance, Context context) {
    instance.context = context;
  }

  // Uses the same main_handler qualifier as BrireNoAdViewController's handler setter.
  @Named("main_handler")
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.ClickHandler.handler")
  public static void injectHandler(ClickHandler instance, Handler handler) {
    instance.handler = handler;
  }

  // Stores the SharedPreferences object as given. Reads and writes then go through whatever file
  // that binding opened.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.ClickHandler.sharedPreferences")
  public static void injectSharedPreferences(ClickHandler instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  // Takes the SystemClockWrapper binding rather than calling a system clock directly, so the time
  // source depends on which wrapper the graph supplies.
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.ClickHandler.systemClock")
  public static void injectSystemClock(ClickHandler instance, SystemClockWrapper systemClock) {
    instance.systemClock = systemClock;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.ClickHandler.util")
  public static void injectUtil(ClickHandler instance, Util util) {
    instance.util = util;
  }
}

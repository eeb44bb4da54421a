/*
 * Fills the five dependency fields of a RedirectBlocker from providers: app ID, analytics,
 * handler, remote config service and stack trace provider. injectMembers resolves them in that
 * order and assigns each through a public static method bound to one field. Two bindings are
 * picked by name as well as by type: the String under app_id and the Handler under main_handler.
 */
package ai.brireno.medialabads2.maliciousadblockers;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.data.RemoteConfigService;
import ai.brireno.medialabads2.util.StackTraceProvider;

import android.os.Handler;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class RedirectBlocker_MembersInjector implements MembersInjector<RedirectBlocker> {
  /**
   * A bare String binding would be ambiguous, which is why the matching setter carries the app_id
   * name; this provider must supply that named string.
   */
  public final Provider<String> appIdProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<Handler> handlerProvider;

  public final Provider<RemoteConfigService> remoteConfigProvider;

  /**
   * The doubled name is literal: this is a Provider of StackTraceProvider, and its get() returns
   * the StackTraceProvider object that the target stores.
   */
  public final Provider<StackTraceProvider> stackTraceProviderProvider;

  public RedirectBlocker_MembersInjector(Provider<String> appIdProvider,
      Provider<Analytics> analyticsProvider, Provider<Handler> handlerProvider,
      Provider<RemoteConfigService> remoteConfigProvider,
      Provider<StackTraceProvider> stackTraceProviderProvider) {
    this.appIdProvider = appIdProvider;
    this.analyticsProvider = analyticsProvider;
    this.handlerProvider = handlerProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.stackTraceProviderProvider = stackTraceProviderProvider;
  }

  public static MembersInjector<RedirectBlocker> create(Provider<String> appIdProvider,
      Provider<Analytics> analyticsProvider, Provider<Handler> handlerProvider,
      Provider<RemoteConfigService> remoteConfigProvider,
      Provider<StackTraceProvider> stackTraceProviderProvider) {
    return new RedirectBlocker_MembersInjector(appIdProvider, analyticsProvider, handlerProvider, remoteConfigProvider, stackTraceProviderProvider);
  }

  @Override
  public void injectMembers(RedirectBlocker instance) {
    // The app ID is resolved first, so if its provider fails, none of the other four fields are
    // touched.
    injectAppId(instance, appIdProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectHandler(instance, handlerProvider.get());
    injectRemoteConfig(instance, remoteConfigProvider.get());
    injectStackTraceProvider(instance, stackTraceProviderProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker.appId")
  @Named("app_id")
  public static void injectAppId(RedirectBlocker instance, String appId) {
    // Assigns the string as given, with no check on its content or on null.
    instance.appId = appId;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker.analytics")
  public static void injectAnalytics(RedirectBlocker instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker.handler")
  @Named("main_handler")
  public static void injectHandler(RedirectBlocker instance, Handler handler) {
    instance.handler = handler;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker.remoteConfig")
  public static void injectRemoteConfig(RedirectBlocker instance,
      RemoteConfigService remoteConfig) {
    // Only the service reference is stored; nothing is read from it during injection.
    instance.remoteConfig = remoteConfig;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker.stackTraceProvider")
  public static void injectStackTraceProvider(RedirectBlocker instance,
      StackTraceProvider stackTraceProvider) {
    instance.stackTraceProvider = stackTraceProvider;
  }
}

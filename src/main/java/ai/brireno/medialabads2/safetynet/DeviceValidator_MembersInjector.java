/*
 * Fills the six injected fields of a DeviceValidator from Dagger providers. The constructor or
 * create() stores one Provider per dependency. injectMembers then calls get() on each provider and
 * hands the value to a static setter that assigns the matching field. The static setters can also
 * be called on their own, one field at a time, without any provider.
 */
package ai.brireno.medialabads2.safetynet;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.network.ApiManager;

import android.content.Context;
import android.os.Handler;

import com.google.android.play.core.integrity.IntegrityManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Records the javax Named qualifier, which two of the injected fields use: the context and the
 * handler.
 */
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceValidator_MembersInjector implements MembersInjector<DeviceValidator> {
  // Supplies the context field. As the annotation on injectContext records, that field's binding
  // is qualified @Named("app_context").
  public final Provider<Context> contextProvider;

  public final Provider<IntegrityManager> integrityManagerProvider;

  public final Provider<User> userProvider;

  public final Provider<Handler> handlerProvider;

  public final Provider<ApiManager> apiManagerProvider;

  public final Provider<Analytics> analyticsProvider;

  // Stores the providers only and calls none of them, so no dependency is resolved until
  // injectMembers runs.
  public DeviceValidator_MembersInjector(Provider<Context> contextProvider,
      Provider<IntegrityManager> integrityManagerProvider, Provider<User> userProvider,
      Provider<Handler> handlerProvider, Provider<ApiManager> apiManagerProvider,
      Provider<Analytics> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.integrityManagerProvider = integrityManagerProvider;
    this.userProvider = userProvider;
    this.handlerProvider = handlerProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  // Static form of the constructor; each call returns a new injector wrapping the same six
  // providers.
  public static MembersInjector<DeviceValidator> create(Provider<Context> contextProvider,
      Provider<IntegrityManager> integrityManagerProvider, Provider<User> userProvider,
      Provider<Handler> handlerProvider, Provider<ApiManager> apiManagerProvider,
      Provider<Analytics> analyticsProvider) {
    return new DeviceValidator_MembersInjector(contextProvider, integrityManagerProvider, userProvider, handlerProvider, apiManagerProvider, analyticsProvider);
  }

  // Resolves and assigns in a fixed order: context, integrity manager, user, handler, API manager,
  // analytics. Each get() runs just before its setter, so if one provider throws, the fields
  // before it are already set and the ones after it stay as they were. A second call on the same
  // instance calls every provider again and overwrites all six fields.
  @Override
  public void injectMembers(DeviceValidator instance) {
    injectContext(instance, contextProvider.get());
    injectIntegrityManager(instance, integrityManagerProvider.get());
    injectUser(instance, userProvider.get());
    injectHandler(instance, handlerProvider.get());
    injectApiManager(instance, apiManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  // Assigns whatever is passed with no null check, so a null context is stored as given.
  @InjectedFieldSignature("ai.brireno.medialabads2.safetynet.DeviceValidator.context")
  @Named("app_context")
  public static void injectContext(DeviceValidator instance, Context context) {
    instance.context = context;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.safetynet.DeviceValidator.integrityManager")
  public static void injectIntegrityManager(DeviceValidator instance,
      IntegrityManager integrityManager) {
    instance.integrityManager = integrityManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.safetynet.DeviceValidator.user")
  public static void injectUser(DeviceValidator instance, User user) {
    instance.user = user;
  }

  // The handler comes from the binding named background_handler; a Handler bound without that name
  // is a different key and is not used here.
  @InjectedFieldSignature("ai.brireno.medialabads2.safetynet.DeviceValidator.handler")
  @Named("background_handler")
  public static void injectHandler(DeviceValidator instance, Handler handler) {
    instance.handler = handler;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.safetynet.DeviceValidator.apiManager")
  public static void injectApiManager(DeviceValidator instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.safetynet.DeviceValidator.analytics")
  public static void injectAnalytics(DeviceValidator instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}

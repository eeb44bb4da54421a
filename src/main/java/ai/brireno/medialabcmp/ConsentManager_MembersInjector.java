/*
 * Fills the dependency fields of an existing ConsentManager from providers held by this injector.
 * injectMembers calls each provider once and passes the result to a matching static setter, in the
 * fixed order written there, and components may also call those setters directly. Nothing is
 * checked for null and nothing is kept between calls. A second injectMembers call therefore
 * replaces every field with values from fresh get() calls.
 */
package ai.brireno.medialabcmp;

import ai.brireno.medialabcmp.model.ConsentFetchResponse;
import ai.brireno.medialabcmp.network.ApiService;
import ai.brireno.medialabcmp.network.RetryCallback;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

import sh.whisper.eventtracker.EventTracker;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConsentManager_MembersInjector implements MembersInjector<ConsentManager> {
  private final Provider<Context> contextProvider;

  private final Provider<EventTracker> eventTrackerProvider;

  private final Provider<ConsentStorage> consentStorageProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<ConsentWebViewLoader> consentWebViewLoaderProvider;

  private final Provider<ConsentStringParser> consentStringParserProvider;

  // This provider differs from consentSetCallbackProvider only by its type argument.
  // RetryCallback<ConsentFetchResponse> and RetryCallback<Void> are separate bindings, so the
  // graph must supply each one.
  private final Provider<RetryCallback<ConsentFetchResponse>> consentFetchCallbackProvider;

  private final Provider<RetryCallback<Void>> consentSetCallbackProvider;

  // The providers are only stored here and none is queried yet, so constructing the injector
  // creates no dependencies.
  public ConsentManager_MembersInjector(Provider<Context> contextProvider,
      Provider<EventTracker> eventTrackerProvider,
      Provider<ConsentStorage> consentStorageProvider, Provider<ApiService> apiServiceProvider,
      Provider<ConsentWebViewLoader> consentWebViewLoaderProvider,
      Provider<ConsentStringParser> consentStringParserProvider,
      Provider<RetryCallback<ConsentFetchResponse>> consentFetchCallbackProvider,
      Provider<RetryCallback<Void>> consentSetCallbackProvider) {
    this.contextProvider = contextProvider;
    this.eventTrackerProvider = eventTrackerProvider;
    this.consentStorageProvider = consentStorageProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.consentWebViewLoaderProvider = consentWebViewLoaderProvider;
    this.consentStringParserProvider = consentStringParserProvider;
    this.consentFetchCallbackProvider = consentFetchCallbackProvider;
    this.consentSetCallbackProvider = consentSetCallbackProvider;
  }

  // Returns the injector typed as MembersInjector<ConsentManager>, the shape the component
  // consumes; the arguments go to the constructor in the same order.
  public static MembersInjector<ConsentManager> create(Provider<Context> contextProvider,
      Provider<EventTracker> eventTrackerProvider,
      Provider<ConsentStorage> consentStorageProvider, Provider<ApiService> apiServiceProvider,
      Provider<ConsentWebViewLoader> consentWebViewLoaderProvider,
      Provider<ConsentStringParser> consentStringParserProvider,
      Provider<RetryCallback<ConsentFetchResponse>> consentFetchCallbackProvider,
      Provider<RetryCallback<Void>> consentSetCallbackProvider) {
    return new ConsentManager_MembersInjector(contextProvider, eventTrackerProvider, consentStorageProvider, apiServiceProvider, consentWebViewLoaderProvider, consentStringParserProvider, consentFetchCallbackProvider, consentSetCallbackProvider);
  }

  @Override
  public final void injectMembers(ConsentManager instance) {
    // Order matters when a provider throws. Fields set by earlier lines stay set, and later fields
    // keep their previous values. For example, if the storage provider throws, context and
    // eventTracker are already replaced while apiService and the rest are untouched.
    injectContext(instance, contextProvider.get());
    injectEventTracker(instance, eventTrackerProvider.get());
    injectConsentStorage(instance, consentStorageProvider.get());
    injectApiService(instance, apiServiceProvider.get());
    injectConsentWebViewLoader(instance, consentWebViewLoaderProvider.get());
    injectConsentStringParser(instance, consentStringParserProvider.get());
    // Each get() may build a new callback, and the manager receives whatever instance the binding
    // yields at this moment.
    injectConsentFetchCallback(instance, consentFetchCallbackProvider.get());
    injectConsentSetCallback(instance, consentSetCallbackProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.ConsentManager.context")
  public static void injectContext(ConsentManager instance, Context context) {
    // There is no null check, so a null from the provider or from a direct caller is stored as is.
    instance.context = context;
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.ConsentManager.eventTracker")
  public static void injectEventTracker(ConsentManager instance, EventTracker eventTracker) {
    instance.eventTracker = eventTracker;
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.ConsentManager.consentStorage")
  public static void injectConsentStorage(ConsentManager instance,
      ConsentStorage consentStorage) {
    instance.consentStorage = consentStorage;
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.ConsentManager.apiService")
  public static void injectApiService(ConsentManager instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.ConsentManager.consentWebViewLoader")
  public static void injectConsentWebViewLoader(ConsentManager instance,
      ConsentWebViewLoader consentWebViewLoader) {
    instance.consentWebViewLoader = consentWebViewLoader;
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.ConsentManager.consentStringParser")
  public static void injectConsentStringParser(ConsentManager instance,
      ConsentStringParser consentStringParser) {
    instance.consentStringParser = consentStringParser;
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.ConsentManager.consentFetchCallback")
  public static void injectConsentFetchCallback(ConsentManager instance,
      RetryCallback<ConsentFetchResponse> consentFetchCallback) {
    // Assigning replaces any callback already in the field, so repeated injection discards the
    // earlier one.
    instance.consentFetchCallback = consentFetchCallback;
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.ConsentManager.consentSetCallback")
  public static void injectConsentSetCallback(ConsentManager instance,
      RetryCallback<Void> consentSetCallback) {
    // Same rule as the fetch callback; the two callback fields are set independently and may end
    // up holding unrelated objects.
    instance.consentSetCallback = consentSetCallback;
  }
}

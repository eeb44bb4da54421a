/*
 * Fills nine dependency fields of a SelmeMexIdFetcher from providers captured at construction,
 * among them the user, API manager, property repository, an AppLovinSdk object and TCF data.
 * injectMembers asks each provider once, in field order, and passes the value to a public static
 * setter that writes one field of the target. Its Handler comes from the background_handler
 * binding, not the main_handler one that the interstitial activity and redirect blocker injectors
 * request.
 */
package ai.brireno.medialabads2.network;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.cmp.TcfData;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.storage.PropertyRepository;

import android.content.Context;
import android.os.Handler;

import com.applovin.sdk.AppLovinSdk;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Member injector for SelmeMexIdFetcher. It uses three Named qualifiers: app context, background
 * handler and app ID.
 */
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SelmeMexIdFetcher_MembersInjector implements MembersInjector<SelmeMexIdFetcher> {
  /**
   * Because its setter carries the app_context name, this must be the Context bound under that
   * name; a Context binding without it would not be picked.
   */
  public final Provider<Context> contextProvider;

  public final Provider<User> userProvider;

  public final Provider<Handler> handlerProvider;

  public final Provider<ApiManager> apiManagerProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<PropertyRepository> propertyRepositoryProvider;

  /**
   * Uses the same app_id name as RedirectBlocker's appId, so both targets resolve the same named
   * string binding.
   */
  public final Provider<String> appIdProvider;

  /**
   * AppLovinSdk is bound by type alone; the target receives the provider's object as it is, and no
   * call is made on it here.
   */
  public final Provider<AppLovinSdk> appLovinSdkProvider;

  public final Provider<TcfData> tcfDataProvider;

  /**
   * Only stores the nine providers; nothing is resolved until injectMembers runs.
   */
  public SelmeMexIdFetcher_MembersInjector(Provider<Context> contextProvider,
      Provider<User> userProvider, Provider<Handler> handlerProvider,
      Provider<ApiManager> apiManagerProvider, Provider<Analytics> analyticsProvider,
      Provider<PropertyRepository> propertyRepositoryProvider, Provider<String> appIdProvider,
      Provider<AppLovinSdk> appLovinSdkProvider, Provider<TcfData> tcfDataProvider) {
    this.contextProvider = contextProvider;
    this.userProvider = userProvider;
    this.handlerProvider = handlerProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.propertyRepositoryProvider = propertyRepositoryProvider;
    this.appIdProvider = appIdProvider;
    this.appLovinSdkProvider = appLovinSdkProvider;
    this.tcfDataProvider = tcfDataProvider;
  }

  public static MembersInjector<SelmeMexIdFetcher> create(Provider<Context> contextProvider,
      Provider<User> userProvider, Provider<Handler> handlerProvider,
      Provider<ApiManager> apiManagerProvider, Provider<Analytics> analyticsProvider,
      Provider<PropertyRepository> propertyRepositoryProvider, Provider<String> appIdProvider,
      Provider<AppLovinSdk> appLovinSdkProvider, Provider<TcfData> tcfDataProvider) {
    return new SelmeMexIdFetcher_MembersInjector(contextProvider, userProvider, handlerProvider, apiManagerProvider, analyticsProvider, propertyRepositoryProvider, appIdProvider, appLovinSdkProvider, tcfDataProvider);
  }

  @Override
  public void injectMembers(SelmeMexIdFetcher instance) {
    // Context comes first and tcfData last; if a provider in between throws, the fields before it
    // stay set and the rest keep their prior values.
    injectContext(instance, contextProvider.get());
    injectUser(instance, userProvider.get());
    injectHandler(instance, handlerProvider.get());
    injectApiManager(instance, apiManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectPropertyRepository(instance, propertyRepositoryProvider.get());
    injectAppId(instance, appIdProvider.get());
    injectAppLovinSdk(instance, appLovinSdkProvider.get());
    injectTcfData(instance, tcfDataProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.SelmeMexIdFetcher.context")
  @Named("app_context")
  public static void injectContext(SelmeMexIdFetcher instance, Context context) {
    instance.context = context;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.SelmeMexIdFetcher.user")
  public static void injectUser(SelmeMexIdFetcher instance, User user) {
    instance.user = user;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.SelmeMexIdFetcher.handler")
  @Named("background_handler")
  public static void injectHandler(SelmeMexIdFetcher instance, Handler handler) {
    // The thread this Handler serves is decided by the background_handler binding, not here.
    instance.handler = handler;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.SelmeMexIdFetcher.apiManager")
  public static void injectApiManager(SelmeMexIdFetcher instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.SelmeMexIdFetcher.analytics")
  public static void injectAnalytics(SelmeMexIdFetcher instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.SelmeMexIdFetcher.propertyRepository")
  public static void injectPropertyRepository(SelmeMexIdFetcher instance,
      PropertyRepository propertyRepository) {
    // Only the repository reference is stored; nothing is read or written through it during
    // injection.
    instance.propertyRepository = propertyRepository;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.SelmeMexIdFetcher.appId")
  @Named("app_id")
  public static void injectAppId(SelmeMexIdFetcher instance, String appId) {
    instance.appId = appId;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.SelmeMexIdFetcher.appLovinSdk")
  public static void injectAppLovinSdk(SelmeMexIdFetcher instance, AppLovinSdk appLovinSdk) {
    instance.appLovinSdk = appLovinSdk;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.SelmeMexIdFetcher.tcfData")
  public static void injectTcfData(SelmeMexIdFetcher instance, TcfData tcfData) {
    // Last assignment of injectMembers; like the others, it stores null without complaint if the
    // provider returns null.
    instance.tcfData = tcfData;
  }
}

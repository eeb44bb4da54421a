/*
 * Assigns the six dependency fields of an ImpressionTrackerDelegate: API manager, user, ad unit,
 * ad size, analytics and logger. injectMembers resolves the providers in that order and writes
 * each value through a public static setter. ImpressionTrackerDelegate_Factory calls those same
 * setters directly right after it constructs the object, so both paths fill the fields the same
 * way. No name qualifiers are involved.
 */
package ai.brireno.medialabads2.network;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class ImpressionTrackerDelegate_MembersInjector implements MembersInjector<ImpressionTrackerDelegate> {
  /**
   * These match the six providers that ImpressionTrackerDelegate_Factory keeps, so a field added
   * to the target needs a provider, a setter and a call in both classes.
   */
  public final Provider<ApiManager> apiManagerProvider;

  public final Provider<User> userProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AdSize> adSizeProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public ImpressionTrackerDelegate_MembersInjector(Provider<ApiManager> apiManagerProvider,
      Provider<User> userProvider, Provider<AdUnit> adUnitProvider,
      Provider<AdSize> adSizeProvider, Provider<Analytics> analyticsProvider,
      Provider<BrireNoAdUnitLog> loggerProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.userProvider = userProvider;
    this.adUnitProvider = adUnitProvider;
    this.adSizeProvider = adSizeProvider;
    this.analyticsProvider = analyticsProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Returns a new injector on each call; the providers passed in are held by reference, not
   * copied.
   */
  public static MembersInjector<ImpressionTrackerDelegate> create(
      Provider<ApiManager> apiManagerProvider, Provider<User> userProvider,
      Provider<AdUnit> adUnitProvider, Provider<AdSize> adSizeProvider,
      Provider<Analytics> analyticsProvider, Provider<BrireNoAdUnitLog> loggerProvider) {
    return new ImpressionTrackerDelegate_MembersInjector(apiManagerProvider, userProvider, adUnitProvider, adSizeProvider, analyticsProvider, loggerProvider);
  }

  @Override
  public void injectMembers(ImpressionTrackerDelegate instance) {
    // Used when an ImpressionTrackerDelegate already exists; each get() runs at this point, so
    // injecting again may give the object new values field by field.
    injectApiManager(instance, apiManagerProvider.get());
    injectUser(instance, userProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectAdSize(instance, adSizeProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.ImpressionTrackerDelegate.apiManager")
  public static void injectApiManager(ImpressionTrackerDelegate instance,
      ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.ImpressionTrackerDelegate.user")
  public static void injectUser(ImpressionTrackerDelegate instance, User user) {
    // User is bound by type only, and the target gets exactly the object the provider returned,
    // with no check.
    instance.user = user;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.ImpressionTrackerDelegate.adUnit")
  public static void injectAdUnit(ImpressionTrackerDelegate instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.ImpressionTrackerDelegate.adSize")
  public static void injectAdSize(ImpressionTrackerDelegate instance, AdSize adSize) {
    // AdSize and AdUnit are set independently in consecutive steps, and nothing here checks one
    // against the other.
    instance.adSize = adSize;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.ImpressionTrackerDelegate.analytics")
  public static void injectAnalytics(ImpressionTrackerDelegate instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.network.ImpressionTrackerDelegate.logger")
  public static void injectLogger(ImpressionTrackerDelegate instance,
      BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }
}

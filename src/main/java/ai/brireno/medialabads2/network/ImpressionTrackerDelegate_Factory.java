/*
 * Builds a fully wired ImpressionTrackerDelegate on each get() call. It first creates the object
 * with its no-argument constructor. It then sets the six fields one by one through the static
 * setters of ImpressionTrackerDelegate_MembersInjector, taking each value from a provider kept
 * since construction.
 */
package ai.brireno.medialabads2.network;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ImpressionTrackerDelegate_Factory implements Factory<ImpressionTrackerDelegate> {
  /**
   * These are held as providers so that each get() asks for current values instead of fixing them
   * once when the factory is made.
   */
  public final Provider<ApiManager> apiManagerProvider;

  public final Provider<User> userProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<AdSize> adSizeProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public ImpressionTrackerDelegate_Factory(Provider<ApiManager> apiManagerProvider,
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

  @Override
  public ImpressionTrackerDelegate get() {
    // Fields are set only after the constructor returns, so code in ImpressionTrackerDelegate's
    // constructor sees them before injection and never the injected values.
    ImpressionTrackerDelegate instance = newInstance();
    // Uses the same order as ImpressionTrackerDelegate_MembersInjector.injectMembers; a provider
    // that throws leaves the new object partly filled and not returned.
    ImpressionTrackerDelegate_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectUser(instance, userProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectAdUnit(instance, adUnitProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectAdSize(instance, adSizeProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectAnalytics(instance, analyticsProvider.get());
    ImpressionTrackerDelegate_MembersInjector.injectLogger(instance, loggerProvider.get());
    return instance;
  }

  public static ImpressionTrackerDelegate_Factory create(Provider<ApiManager> apiManagerProvider,
      Provider<User> userProvider, Provider<AdUnit> adUnitProvider,
      Provider<AdSize> adSizeProvider, Provider<Analytics> analyticsProvider,
      Provider<BrireNoAdUnitLog> loggerProvider) {
    return new ImpressionTrackerDelegate_Factory(apiManagerProvider, userProvider, adUnitProvider, adSizeProvider, analyticsProvider, loggerProvider);
  }

  /**
   * Lets a caller create a bare instance with no fields injected; every call makes a new object.
   */
  public static ImpressionTrackerDelegate newInstance() {
    return new ImpressionTrackerDelegate();
  }
}

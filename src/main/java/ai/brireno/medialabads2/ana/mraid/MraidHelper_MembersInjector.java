/*
 * Fills the seven dependency fields of an MraidHelper after it has been constructed. The
 * constructor and create only store the seven Providers, and nothing is resolved until
 * injectMembers runs. injectMembers then calls each Provider's get once, in a fixed order, and
 * hands the result to a matching public static inject method. Each of those methods writes the
 * MraidHelper field of the same name by plain assignment. Because the static methods are public,
 * other code can set a single field without going through a Provider.
 */
package ai.brireno.medialabads2.ana.mraid;

import ai.brireno.medialabads2.AdUnitConfigManager;
import ai.brireno.medialabads2.ana.AnaWebViewFactory;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.collections.ObservableWeakSet;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.di.AdActivityProvider;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import android.view.View;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class MraidHelper_MembersInjector implements MembersInjector<MraidHelper> {
  public final Provider<AdActivityProvider> adActivityProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<AdUnitConfigManager> adUnitConfigManagerProvider;

  public final Provider<AnaWebViewFactory> anaWebViewFactoryProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<AdUnit> adUnitProvider;

  public final Provider<ObservableWeakSet<View>> friendlyObstructionsProvider;

  /**
   * Only stores the Providers and calls no get, so building the injector creates no dependencies.
   * A null Provider goes unnoticed here and fails with a NullPointerException only when
   * injectMembers reaches it.
   */
  public MraidHelper_MembersInjector(Provider<AdActivityProvider> adActivityProvider,
      Provider<BrireNoAdUnitLog> loggerProvider, Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<AnaWebViewFactory> anaWebViewFactoryProvider, Provider<Analytics> analyticsProvider,
      Provider<AdUnit> adUnitProvider,
      Provider<ObservableWeakSet<View>> friendlyObstructionsProvider) {
    this.adActivityProvider = adActivityProvider;
    this.loggerProvider = loggerProvider;
    this.adUnitConfigManagerProvider = adUnitConfigManagerProvider;
    this.anaWebViewFactoryProvider = anaWebViewFactoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.adUnitProvider = adUnitProvider;
    this.friendlyObstructionsProvider = friendlyObstructionsProvider;
  }

  /**
   * Does the same as the constructor but returns the MembersInjector interface type, so callers
   * need not name this class.
   */
  public static MembersInjector<MraidHelper> create(
      Provider<AdActivityProvider> adActivityProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<AnaWebViewFactory> anaWebViewFactoryProvider,
      Provider<Analytics> analyticsProvider, Provider<AdUnit> adUnitProvider,
      Provider<ObservableWeakSet<View>> friendlyObstructionsProvider) {
    return new MraidHelper_MembersInjector(adActivityProvider, loggerProvider, adUnitConfigManagerProvider, anaWebViewFactoryProvider, analyticsProvider, adUnitProvider, friendlyObstructionsProvider);
  }

  /**
   * Resolves and assigns in declaration order, adActivityProvider first and friendlyObstructions
   * last. If a get throws, the fields before it are already set and the rest keep their previous
   * values, leaving the helper partly injected. Calling this again overwrites all seven fields
   * with new get results.
   */
  @Override
  public void injectMembers(MraidHelper instance) {
    injectAdActivityProvider(instance, adActivityProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectAdUnitConfigManager(instance, adUnitConfigManagerProvider.get());
    injectAnaWebViewFactory(instance, anaWebViewFactoryProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectAdUnit(instance, adUnitProvider.get());
    injectFriendlyObstructions(instance, friendlyObstructionsProvider.get());
  }

  /**
   * Assigns the field directly rather than through a setter, so the field in MraidHelper must stay
   * visible to this package. The annotation string names that field and has to change whenever the
   * field is renamed.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.ana.mraid.MraidHelper.adActivityProvider")
  public static void injectAdActivityProvider(MraidHelper instance,
      AdActivityProvider adActivityProvider) {
    instance.adActivityProvider = adActivityProvider;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.mraid.MraidHelper.logger")
  public static void injectLogger(MraidHelper instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.mraid.MraidHelper.adUnitConfigManager")
  public static void injectAdUnitConfigManager(MraidHelper instance,
      AdUnitConfigManager adUnitConfigManager) {
    instance.adUnitConfigManager = adUnitConfigManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.mraid.MraidHelper.anaWebViewFactory")
  public static void injectAnaWebViewFactory(MraidHelper instance,
      AnaWebViewFactory anaWebViewFactory) {
    instance.anaWebViewFactory = anaWebViewFactory;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.mraid.MraidHelper.analytics")
  public static void injectAnalytics(MraidHelper instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  /**
   * The helper gets only the AdUnit returned at injection time, because get is called once per
   * injectMembers and never again afterwards.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.ana.mraid.MraidHelper.adUnit")
  public static void injectAdUnit(MraidHelper instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.mraid.MraidHelper.friendlyObstructions")
  public static void injectFriendlyObstructions(MraidHelper instance,
      ObservableWeakSet<View> friendlyObstructions) {
    // Stores whatever set reference the Provider returned. Whether other holders share this same
    // set depends on how that Provider is bound, not on this class.
    instance.friendlyObstructions = friendlyObstructions;
  }
}

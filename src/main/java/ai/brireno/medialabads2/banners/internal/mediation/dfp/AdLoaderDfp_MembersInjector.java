/*
 * Fills the dependency fields of an AdLoaderDfp from sixteen providers that are handed in once and
 * reused for every injection. injectMembers calls get() on fifteen of them and passes each value
 * to the shared AdLoader_MembersInjector setters, in a fixed order. The sixteenth, for
 * AdManagerAdView, is stored as the Provider itself and not resolved, so AdLoaderDfp can ask it
 * for a view later instead of holding one fixed at injection. The constructor and create take the
 * same arguments in the same order.
 */
package ai.brireno.medialabads2.banners.internal.mediation.dfp;

import ai.brireno.medialabads2.ana.AnaAdControllerFactory;
import ai.brireno.medialabads2.ana.AnaBidManager;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.banners.internal.AdLoader_MembersInjector;
import ai.brireno.medialabads2.data.AdSize;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;
import ai.brireno.medialabads2.util.Util;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import java.util.HashMap;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class AdLoaderDfp_MembersInjector implements MembersInjector<AdLoaderDfp> {
  private final Provider<User> userProvider;

  private final Provider<Context> contextProvider;

  /**
   * This and componentIdProvider have the same type and are told apart only by their position in
   * the argument list, so swapping those two arguments would quietly swap the ad unit name and the
   * component id.
   */
  private final Provider<String> adUnitNameProvider;

  private final Provider<String> componentIdProvider;

  private final Provider<AnaBidManager> bidManagerProvider;

  private final Provider<AdUnit> adUnitProvider;

  private final Provider<AdSize> adSizeProvider;

  /**
   * The declared type is HashMap, not Map, so the binding must supply exactly this type.
   */
  private final Provider<HashMap<String, String>> customTargetingProvider;

  private final Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider;

  private final Provider<Handler> handlerProvider;

  private final Provider<BrireNoAdUnitLog> loggerProvider;

  private final Provider<Util> utilProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<BrireNoAdViewDeveloperData> developerDataProvider;

  /**
   * Kept as a Provider, unlike the other fifteen dependencies, and passed on unresolved.
   */
  private final Provider<AdManagerAdView> adManagerAdViewProvider;

  /**
   * Stores the providers and does not call get(), so no dependency is created until injectMembers
   * runs.
   */
  public AdLoaderDfp_MembersInjector(Provider<User> userProvider,
      Provider<Context> contextProvider, Provider<String> adUnitNameProvider,
      Provider<String> componentIdProvider, Provider<AnaBidManager> bidManagerProvider,
      Provider<AdUnit> adUnitProvider, Provider<AdSize> adSizeProvider,
      Provider<HashMap<String, String>> customTargetingProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Handler> handlerProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Util> utilProvider, Provider<Analytics> analyticsProvider,
      Provider<Gson> gsonProvider, Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<AdManagerAdView> adManagerAdViewProvider) {
    this.userProvider = userProvider;
    this.contextProvider = contextProvider;
    this.adUnitNameProvider = adUnitNameProvider;
    this.componentIdProvider = componentIdProvider;
    this.bidManagerProvider = bidManagerProvider;
    this.adUnitProvider = adUnitProvider;
    this.adSizeProvider = adSizeProvider;
    this.customTargetingProvider = customTargetingProvider;
    this.anaAdControllerFactoryProvider = anaAdControllerFactoryProvider;
    this.handlerProvider = handlerProvider;
    this.loggerProvider = loggerProvider;
    this.utilProvider = utilProvider;
    this.analyticsProvider = analyticsProvider;
    this.gsonProvider = gsonProvider;
    this.developerDataProvider = developerDataProvider;
    this.adManagerAdViewProvider = adManagerAdViewProvider;
  }

  /**
   * Static factory with the same argument order as the constructor; any positional mismatch
   * between equal types goes undetected.
   */
  public static MembersInjector<AdLoaderDfp> create(Provider<User> userProvider,
      Provider<Context> contextProvider, Provider<String> adUnitNameProvider,
      Provider<String> componentIdProvider, Provider<AnaBidManager> bidManagerProvider,
      Provider<AdUnit> adUnitProvider, Provider<AdSize> adSizeProvider,
      Provider<HashMap<String, String>> customTargetingProvider,
      Provider<AnaAdControllerFactory> anaAdControllerFactoryProvider,
      Provider<Handler> handlerProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Util> utilProvider, Provider<Analytics> analyticsProvider,
      Provider<Gson> gsonProvider, Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<AdManagerAdView> adManagerAdViewProvider) {
    return new AdLoaderDfp_MembersInjector(userProvider, contextProvider, adUnitNameProvider, componentIdProvider, bidManagerProvider, adUnitProvider, adSizeProvider, customTargetingProvider, anaAdControllerFactoryProvider, handlerProvider, loggerProvider, utilProvider, analyticsProvider, gsonProvider, developerDataProvider, adManagerAdViewProvider);
  }

  /**
   * Values are fetched one at a time in this order. If a provider's get() throws, the fields after
   * it stay unset on the instance.
   */
  @Override
  public void injectMembers(AdLoaderDfp instance) {
    AdLoader_MembersInjector.injectUser(instance, userProvider.get());
    AdLoader_MembersInjector.injectContext(instance, contextProvider.get());
    AdLoader_MembersInjector.injectAdUnitName(instance, adUnitNameProvider.get());
    AdLoader_MembersInjector.injectComponentId(instance, componentIdProvider.get());
    AdLoader_MembersInjector.injectBidManager(instance, bidManagerProvider.get());
    AdLoader_MembersInjector.injectAdUnit(instance, adUnitProvider.get());
    AdLoader_MembersInjector.injectAdSize(instance, adSizeProvider.get());
    AdLoader_MembersInjector.injectCustomTargeting(instance, customTargetingProvider.get());
    AdLoader_MembersInjector.injectAnaAdControllerFactory(instance, anaAdControllerFactoryProvider.get());
    AdLoader_MembersInjector.injectHandler(instance, handlerProvider.get());
    AdLoader_MembersInjector.injectLogger(instance, loggerProvider.get());
    AdLoader_MembersInjector.injectUtil(instance, utilProvider.get());
    AdLoader_MembersInjector.injectAnalytics(instance, analyticsProvider.get());
    AdLoader_MembersInjector.injectGson(instance, gsonProvider.get());
    AdLoader_MembersInjector.injectDeveloperData(instance, developerDataProvider.get());
    // Passes the provider object itself, so each later get() on it happens inside AdLoaderDfp, not
    // here.
    injectAdManagerAdViewProvider(instance, adManagerAdViewProvider);
  }

  /**
   * Writes the field directly, so adManagerAdViewProvider must stay visible from this package. The
   * annotation names the exact field it targets.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.mediation.dfp.AdLoaderDfp.adManagerAdViewProvider")
  public static void injectAdManagerAdViewProvider(AdLoaderDfp instance,
      Provider<AdManagerAdView> adManagerAdViewProvider) {
    instance.adManagerAdViewProvider = adManagerAdViewProvider;
  }
}

/*
 * Fills the four dependency fields of an AnaInterstitialActivity from Dagger providers kept since
 * construction. Each injectMembers call asks every provider once, in the order cache, util,
 * analytics, handler. It writes each result straight into the target's field through a public
 * static setter that other code can also call for one field at a time. The Handler is chosen by
 * the name main_handler as well as by its type.
 */
package ai.brireno.medialabads2.interstitials.internal.ana;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.util.Util;

import android.os.Handler;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class AnaInterstitialActivity_MembersInjector implements MembersInjector<AnaInterstitialActivity> {
  /**
   * Providers are stored instead of their values, so each injectMembers call fetches again;
   * whether that yields a shared object depends on how the binding is scoped.
   */
  public final Provider<AnaInterstitialCache> interstitialCacheProvider;

  public final Provider<Util> utilProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<Handler> handlerProvider;

  public AnaInterstitialActivity_MembersInjector(
      Provider<AnaInterstitialCache> interstitialCacheProvider, Provider<Util> utilProvider,
      Provider<Analytics> analyticsProvider, Provider<Handler> handlerProvider) {
    this.interstitialCacheProvider = interstitialCacheProvider;
    this.utilProvider = utilProvider;
    this.analyticsProvider = analyticsProvider;
    this.handlerProvider = handlerProvider;
  }

  public static MembersInjector<AnaInterstitialActivity> create(
      Provider<AnaInterstitialCache> interstitialCacheProvider, Provider<Util> utilProvider,
      Provider<Analytics> analyticsProvider, Provider<Handler> handlerProvider) {
    return new AnaInterstitialActivity_MembersInjector(interstitialCacheProvider, utilProvider, analyticsProvider, handlerProvider);
  }

  @Override
  public void injectMembers(AnaInterstitialActivity instance) {
    // The steps run one after another with no rollback: if a provider throws, fields set by
    // earlier steps stay set and later ones are left untouched.
    injectInterstitialCache(instance, interstitialCacheProvider.get());
    injectUtil(instance, utilProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectHandler(instance, handlerProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialActivity.interstitialCache")
  public static void injectInterstitialCache(AnaInterstitialActivity instance,
      AnaInterstitialCache interstitialCache) {
    instance.interstitialCache = interstitialCache;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialActivity.util")
  public static void injectUtil(AnaInterstitialActivity instance, Util util) {
    instance.util = util;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialActivity.analytics")
  public static void injectAnalytics(AnaInterstitialActivity instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialActivity.handler")
  @Named("main_handler")
  public static void injectHandler(AnaInterstitialActivity instance, Handler handler) {
    instance.handler = handler;
  }
}

/*
 * Supplies AdUnitAnalytics to the Dagger graph. get() first obtains an AdUnitAnalyticsDelegate
 * from delegateProvider, then passes it to BannerModule's provideAdUnitAnalytics method and
 * returns the result once it passes the not-null check.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.AdUnitAnalytics;
import ai.brireno.medialabads2.analytics.AdUnitAnalyticsDelegate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BannerModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory implements Factory<AdUnitAnalytics> {
  public final BannerModule module;

  // Held as a Provider, so a delegate is requested on each get() call rather than once when the
  // factory is built.
  public final Provider<AdUnitAnalyticsDelegate> delegateProvider;

  public BannerModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory(BannerModule module,
      Provider<AdUnitAnalyticsDelegate> delegateProvider) {
    this.module = module;
    this.delegateProvider = delegateProvider;
  }

  @Override
  public AdUnitAnalytics get() {
    // The delegate is resolved before the module is reached. An exception thrown by
    // delegateProvider.get() propagates out, and the module method is never called.
    return provideAdUnitAnalytics$media_lab_ads_release(module, delegateProvider.get());
  }

  public static BannerModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory create(
      BannerModule module, Provider<AdUnitAnalyticsDelegate> delegateProvider) {
    return new BannerModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory(module, delegateProvider);
  }

  public static AdUnitAnalytics provideAdUnitAnalytics$media_lab_ads_release(BannerModule instance,
      AdUnitAnalyticsDelegate delegate) {
    // If the module returns null for the given delegate, this throws instead of handing null to
    // the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideAdUnitAnalytics$media_lab_ads_release(delegate));
  }
}

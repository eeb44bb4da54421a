/*
 * Supplies AdUnitAnalytics that VideoModule builds from an AdUnitAnalyticsDelegate, as an
 * unscoped, unqualified binding. get() fetches the delegate from its provider. The static method
 * then passes the delegate to the module and throws on a null result.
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
    "rawtypes"
})
public final class VideoModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory implements Factory<AdUnitAnalytics> {
  public final VideoModule module;

  // The delegate is obtained on each get() call, so each AdUnitAnalytics receives whatever the
  // delegate provider yields at that moment.
  public final Provider<AdUnitAnalyticsDelegate> delegateProvider;

  public VideoModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory(VideoModule module,
      Provider<AdUnitAnalyticsDelegate> delegateProvider) {
    this.module = module;
    this.delegateProvider = delegateProvider;
  }

  @Override
  public AdUnitAnalytics get() {
    return provideAdUnitAnalytics$media_lab_ads_release(module, delegateProvider.get());
  }

  public static VideoModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory create(
      VideoModule module, Provider<AdUnitAnalyticsDelegate> delegateProvider) {
    return new VideoModule_ProvideAdUnitAnalytics$media_lab_ads_releaseFactory(module, delegateProvider);
  }

  public static AdUnitAnalytics provideAdUnitAnalytics$media_lab_ads_release(VideoModule instance,
      AdUnitAnalyticsDelegate delegate) {
    // This method is static so code that already holds a delegate can build the analytics without
    // a Provider.
    return Preconditions.checkNotNullFromProvides(instance.provideAdUnitAnalytics$media_lab_ads_release(delegate));
  }
}

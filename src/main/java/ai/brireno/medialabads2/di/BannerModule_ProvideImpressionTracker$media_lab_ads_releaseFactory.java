/*
 * Builds an ImpressionTracker by first pulling an ImpressionTrackerDelegate from its provider and
 * then passing it to the held BannerModule. The delegate comes from the provider and the tracker
 * from the module, and a null tracker is refused.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.network.ImpressionTracker;
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BannerModule_ProvideImpressionTracker$media_lab_ads_releaseFactory implements Factory<ImpressionTracker> {
  public final BannerModule module;

  /**
   * The delegate's source; its own binding decides whether each get() returns a new or shared
   * delegate.
   */
  public final Provider<ImpressionTrackerDelegate> delegateProvider;

  public BannerModule_ProvideImpressionTracker$media_lab_ads_releaseFactory(BannerModule module,
      Provider<ImpressionTrackerDelegate> delegateProvider) {
    this.module = module;
    this.delegateProvider = delegateProvider;
  }

  @Override
  public ImpressionTracker get() {
    // The delegate is resolved first on every call, so a failure in that provider happens before
    // the module method runs.
    return provideImpressionTracker$media_lab_ads_release(module, delegateProvider.get());
  }

  public static BannerModule_ProvideImpressionTracker$media_lab_ads_releaseFactory create(
      BannerModule module, Provider<ImpressionTrackerDelegate> delegateProvider) {
    // Used by generated component code in place of the constructor; it stores both arguments
    // without checking them.
    return new BannerModule_ProvideImpressionTracker$media_lab_ads_releaseFactory(module, delegateProvider);
  }

  public static ImpressionTracker provideImpressionTracker$media_lab_ads_release(
      BannerModule instance, ImpressionTrackerDelegate delegate) {
    // The static form lets callers that already hold a delegate skip the provider; a null return
    // throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideImpressionTracker$media_lab_ads_release(delegate));
  }
}

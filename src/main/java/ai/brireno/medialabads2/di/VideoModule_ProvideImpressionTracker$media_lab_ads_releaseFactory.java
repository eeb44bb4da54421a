/*
 * Supplies an ImpressionTracker by taking an ImpressionTrackerDelegate from its provider and
 * handing it to VideoModule's provide method. Each get repeats both steps and nothing is cached
 * here, so whether trackers or delegates are shared depends on how the provider and this factory
 * are wrapped.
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

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class VideoModule_ProvideImpressionTracker$media_lab_ads_releaseFactory implements Factory<ImpressionTracker> {
  public final VideoModule module;

  public final Provider<ImpressionTrackerDelegate> delegateProvider;

  public VideoModule_ProvideImpressionTracker$media_lab_ads_releaseFactory(VideoModule module,
      Provider<ImpressionTrackerDelegate> delegateProvider) {
    this.module = module;
    this.delegateProvider = delegateProvider;
  }

  @Override
  public ImpressionTracker get() {
    // The delegate is requested at each call rather than once at construction, so the provider's
    // own scoping decides reuse.
    return provideImpressionTracker$media_lab_ads_release(module, delegateProvider.get());
  }

  public static VideoModule_ProvideImpressionTracker$media_lab_ads_releaseFactory create(
      VideoModule module, Provider<ImpressionTrackerDelegate> delegateProvider) {
    // Only stores its arguments, and no provider is queried until get.
    return new VideoModule_ProvideImpressionTracker$media_lab_ads_releaseFactory(module, delegateProvider);
  }

  public static ImpressionTracker provideImpressionTracker$media_lab_ads_release(
      VideoModule instance, ImpressionTrackerDelegate delegate) {
    // A null from the module method makes checkNotNullFromProvides throw, so null never reaches an
    // injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideImpressionTracker$media_lab_ads_release(delegate));
  }
}

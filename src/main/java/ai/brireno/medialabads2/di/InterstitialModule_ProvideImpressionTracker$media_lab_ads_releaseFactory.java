/*
 * Builds ImpressionTracker from InterstitialModule plus an ImpressionTrackerDelegate taken from
 * another provider. get() first asks delegateProvider for a delegate, then passes it with the
 * module to the static method, which calls the module and rejects null. The delegate is fetched
 * anew on each get(), so its lifetime follows delegateProvider's own binding.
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
public final class InterstitialModule_ProvideImpressionTracker$media_lab_ads_releaseFactory implements Factory<ImpressionTracker> {
  public final InterstitialModule module;

  /**
   * Kept as a provider rather than a value, so no delegate is requested at construction and
   * resolution waits until get().
   */
  public final Provider<ImpressionTrackerDelegate> delegateProvider;

  public InterstitialModule_ProvideImpressionTracker$media_lab_ads_releaseFactory(
      InterstitialModule module, Provider<ImpressionTrackerDelegate> delegateProvider) {
    this.module = module;
    this.delegateProvider = delegateProvider;
  }

  @Override
  public ImpressionTracker get() {
    // The delegate is resolved before the module call, so an exception from delegateProvider stops
    // get() before the module runs.
    return provideImpressionTracker$media_lab_ads_release(module, delegateProvider.get());
  }

  public static InterstitialModule_ProvideImpressionTracker$media_lab_ads_releaseFactory create(
      InterstitialModule module, Provider<ImpressionTrackerDelegate> delegateProvider) {
    return new InterstitialModule_ProvideImpressionTracker$media_lab_ads_releaseFactory(module, delegateProvider);
  }

  public static ImpressionTracker provideImpressionTracker$media_lab_ads_release(
      InterstitialModule instance, ImpressionTrackerDelegate delegate) {
    return Preconditions.checkNotNullFromProvides(instance.provideImpressionTracker$media_lab_ads_release(delegate));
  }
}

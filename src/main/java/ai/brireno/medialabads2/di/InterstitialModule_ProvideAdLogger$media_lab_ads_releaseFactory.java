/*
 * Creates a BrireNoAdUnitLog for an interstitial from a GlobalEventContainer: get() pulls the
 * container from its provider and passes it to the held InterstitialModule, whose result must be
 * non-null. The factory keeps no result, so repeated calls ask the module again.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.util.GlobalEventContainer;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Neither a scope nor a qualifier is recorded for this binding.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideAdLogger$media_lab_ads_releaseFactory implements Factory<BrireNoAdUnitLog> {
  public final InterstitialModule module;

  /**
   * Source of the event container, asked on each get() call.
   */
  public final Provider<GlobalEventContainer> containerProvider;

  public InterstitialModule_ProvideAdLogger$media_lab_ads_releaseFactory(InterstitialModule module,
      Provider<GlobalEventContainer> containerProvider) {
    this.module = module;
    this.containerProvider = containerProvider;
  }

  @Override
  public BrireNoAdUnitLog get() {
    // The container is resolved before the module method runs, so a failure in its provider stops
    // the logger from being built.
    return provideAdLogger$media_lab_ads_release(module, containerProvider.get());
  }

  public static InterstitialModule_ProvideAdLogger$media_lab_ads_releaseFactory create(
      InterstitialModule module, Provider<GlobalEventContainer> containerProvider) {
    // Stores module and provider unchecked; a null in either fails only at get().
    return new InterstitialModule_ProvideAdLogger$media_lab_ads_releaseFactory(module, containerProvider);
  }

  public static BrireNoAdUnitLog provideAdLogger$media_lab_ads_release(InterstitialModule instance,
      GlobalEventContainer container) {
    // The static form serves callers that already hold a container; a null logger raises
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAdLogger$media_lab_ads_release(container));
  }
}

/*
 * Resolves MraidHelper by delegating to InterstitialModule. get() and the static provide method
 * share one path that calls the module and rejects null. Only the module reference is kept, so any
 * caching of the helper has to happen in the module.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.mraid.MraidHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideMraidHelper$media_lab_ads_releaseFactory implements Factory<MraidHelper> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideMraidHelper$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public MraidHelper get() {
    return provideMraidHelper$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideMraidHelper$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideMraidHelper$media_lab_ads_releaseFactory(module);
  }

  public static MraidHelper provideMraidHelper$media_lab_ads_release(InterstitialModule instance) {
    // The static form lets code that already has a module fetch the helper without a factory
    // instance.
    return Preconditions.checkNotNullFromProvides(instance.provideMraidHelper$media_lab_ads_release());
  }
}

/*
 * Provides TargetingDelegate, a banners-package type, through InterstitialModule. get() passes the
 * stored module to a static method that calls the module and rejects null. The module is the only
 * state and is fixed at construction, so each get() invokes the module method again and any
 * sharing of the delegate is decided there.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.TargetingDelegate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory implements Factory<TargetingDelegate> {
  public final InterstitialModule module;

  public InterstitialModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public TargetingDelegate get() {
    return providesTargetingDelegate$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvidesTargetingDelegate$media_lab_ads_releaseFactory(module);
  }

  public static TargetingDelegate providesTargetingDelegate$media_lab_ads_release(
      InterstitialModule instance) {
    // A null result from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesTargetingDelegate$media_lab_ads_release());
  }
}

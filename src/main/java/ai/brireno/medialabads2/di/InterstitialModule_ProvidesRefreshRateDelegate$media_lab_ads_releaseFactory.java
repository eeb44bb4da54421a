/*
 * Supplies RefreshRateDelegate, a type from the banners package, through InterstitialModule. get()
 * routes the held module through the static provide method, which calls the module and throws
 * NullPointerException on null. Nothing is cached, so whether refresh state is shared between
 * consumers depends on the module.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory implements Factory<RefreshRateDelegate> {
  public final InterstitialModule module;

  public InterstitialModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public RefreshRateDelegate get() {
    return providesRefreshRateDelegate$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvidesRefreshRateDelegate$media_lab_ads_releaseFactory(module);
  }

  public static RefreshRateDelegate providesRefreshRateDelegate$media_lab_ads_release(
      InterstitialModule instance) {
    // A failed null check stops injection of any consumer that needs this delegate.
    return Preconditions.checkNotNullFromProvides(instance.providesRefreshRateDelegate$media_lab_ads_release());
  }
}

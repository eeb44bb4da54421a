/*
 * Provides the ObservableWeakSet<View> of friendly obstructions from InterstitialModule, reached
 * through get() or directly through the static provide method. The factory stores only the module
 * and adds a non-null check; it caches nothing. Whether consumers share one set, and so see each
 * other's registered views, depends on the module method.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.collections.ObservableWeakSet;

import android.view.View;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory implements Factory<ObservableWeakSet<View>> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public ObservableWeakSet<View> get() {
    return provideFriendlyObstructions$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory(module);
  }

  public static ObservableWeakSet<View> provideFriendlyObstructions$media_lab_ads_release(
      InterstitialModule instance) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideFriendlyObstructions$media_lab_ads_release());
  }
}

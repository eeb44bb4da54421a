/*
 * Hands out the ObservableWeakSet of View objects that the held BannerModule creates, calling the
 * module anew on each request and failing fast on null.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.collections.ObservableWeakSet;

import android.view.View;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * No scope or qualifier is recorded, so every request for this type reaches get().
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BannerModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory implements Factory<ObservableWeakSet<View>> {
  public final BannerModule module;

  public BannerModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory(
      BannerModule module) {
    // create() and this constructor do not check module, so a null module fails only when get()
    // runs.
    this.module = module;
  }

  @Override
  public ObservableWeakSet<View> get() {
    // No instance is kept here; whether callers share one set depends on the module method.
    return provideFriendlyObstructions$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideFriendlyObstructions$media_lab_ads_releaseFactory(module);
  }

  public static ObservableWeakSet<View> provideFriendlyObstructions$media_lab_ads_release(
      BannerModule instance) {
    // A null set from the module raises NullPointerException here instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideFriendlyObstructions$media_lab_ads_release());
  }
}

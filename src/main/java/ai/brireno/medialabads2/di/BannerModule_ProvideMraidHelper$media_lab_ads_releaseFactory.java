/*
 * Supplies an MraidHelper by calling the held BannerModule on each get() and rejecting null.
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
public final class BannerModule_ProvideMraidHelper$media_lab_ads_releaseFactory implements Factory<MraidHelper> {
  /**
   * The module that builds the helper; it is read on each get().
   */
  public final BannerModule module;

  public BannerModule_ProvideMraidHelper$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public MraidHelper get() {
    // No caching, so each get() calls the module method again.
    return provideMraidHelper$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideMraidHelper$media_lab_ads_releaseFactory create(
      BannerModule module) {
    // Just wraps the module; no work runs until get().
    return new BannerModule_ProvideMraidHelper$media_lab_ads_releaseFactory(module);
  }

  public static MraidHelper provideMraidHelper$media_lab_ads_release(BannerModule instance) {
    // NullPointerException is thrown if the module returns null, so injected helpers are never
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideMraidHelper$media_lab_ads_release());
  }
}

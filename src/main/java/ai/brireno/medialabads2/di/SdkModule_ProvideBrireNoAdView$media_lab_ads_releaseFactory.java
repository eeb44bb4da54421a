/*
 * Supplies a BrireNoAdView bound under a @Named qualifier by delegating to SdkModule. Both get()
 * and the static provide method end at the same module call, so the instance path and the static
 * path behave alike.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.BrireNoAdView;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SdkModule_ProvideBrireNoAdView$media_lab_ads_releaseFactory implements Factory<BrireNoAdView> {
  public final SdkModule module;

  public SdkModule_ProvideBrireNoAdView$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public BrireNoAdView get() {
    return provideBrireNoAdView$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideBrireNoAdView$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideBrireNoAdView$media_lab_ads_releaseFactory(module);
  }

  public static BrireNoAdView provideBrireNoAdView$media_lab_ads_release(SdkModule module) {
    // checkNotNullFromProvides throws if the module returns null, so a null view fails here rather
    // than later in whatever receives it.
    return Preconditions.checkNotNullFromProvides(module.provideBrireNoAdView$media_lab_ads_release());
  }
}

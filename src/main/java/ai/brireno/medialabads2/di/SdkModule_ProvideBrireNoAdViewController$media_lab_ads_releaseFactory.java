/*
 * Supplies a BrireNoAdViewController by passing each get() to SdkModule through the static provide
 * method, with no qualifier and no scope recorded. Nothing is cached here, so every get() asks the
 * module again.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.banners.internal.BrireNoAdViewController;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideBrireNoAdViewController$media_lab_ads_releaseFactory implements Factory<BrireNoAdViewController> {
  public final SdkModule module;

  public SdkModule_ProvideBrireNoAdViewController$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public BrireNoAdViewController get() {
    return provideBrireNoAdViewController$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideBrireNoAdViewController$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideBrireNoAdViewController$media_lab_ads_releaseFactory(module);
  }

  public static BrireNoAdViewController provideBrireNoAdViewController$media_lab_ads_release(SdkModule module) {
    // A null from the module becomes an exception here instead of being handed to the injection
    // site.
    return Preconditions.checkNotNullFromProvides(module.provideBrireNoAdViewController$media_lab_ads_release());
  }
}

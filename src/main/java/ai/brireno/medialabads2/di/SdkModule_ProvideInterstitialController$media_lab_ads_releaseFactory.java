/*
 * Supplies a BrireNoInterstitialController from SdkModule with no qualifier and no scope, so each
 * get() reaches the module again.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideInterstitialController$media_lab_ads_releaseFactory implements Factory<BrireNoInterstitialController> {
  public final SdkModule module;

  public SdkModule_ProvideInterstitialController$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public BrireNoInterstitialController get() {
    // Shares the static path so the null check in provideInterstitialController also applies here.
    return provideInterstitialController$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideInterstitialController$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideInterstitialController$media_lab_ads_releaseFactory(module);
  }

  public static BrireNoInterstitialController provideInterstitialController$media_lab_ads_release(SdkModule module) {
    // A null controller from the module raises an exception instead of reaching the code that
    // asked for it.
    return Preconditions.checkNotNullFromProvides(module.provideInterstitialController$media_lab_ads_release());
  }
}

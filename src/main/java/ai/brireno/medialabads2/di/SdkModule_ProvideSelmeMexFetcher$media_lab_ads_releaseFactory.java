/*
 * Supplies the Singleton-scoped SelmeMexIdFetcher from SdkModule. This class keeps only the module
 * reference, and each get() calls the static method, which asks the module and throws on null.
 * Holding one shared fetcher is therefore left to whatever wraps this factory.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.network.SelmeMexIdFetcher;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideSelmeMexFetcher$media_lab_ads_releaseFactory implements Factory<SelmeMexIdFetcher> {
  public final SdkModule module;

  public SdkModule_ProvideSelmeMexFetcher$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  /**
   * Both entry points end in the same module call and null check.
   */
  @Override
  public SelmeMexIdFetcher get() {
    return provideSelmeMexFetcher$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideSelmeMexFetcher$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideSelmeMexFetcher$media_lab_ads_releaseFactory(module);
  }

  public static SelmeMexIdFetcher provideSelmeMexFetcher$media_lab_ads_release(SdkModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideSelmeMexFetcher$media_lab_ads_release());
  }
}

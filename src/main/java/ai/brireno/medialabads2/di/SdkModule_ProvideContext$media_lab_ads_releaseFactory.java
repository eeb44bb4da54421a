/*
 * Supplies an Android Context bound under a @Named qualifier, taken from SdkModule on each get().
 * This class does no caching.
 */
package ai.brireno.medialabads2.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SdkModule_ProvideContext$media_lab_ads_releaseFactory implements Factory<Context> {
  public final SdkModule module;

  public SdkModule_ProvideContext$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  /**
   * Each call reaches the module anew, so whether the same Context comes back depends on the
   * module.
   */
  @Override
  public Context get() {
    return provideContext$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideContext$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideContext$media_lab_ads_releaseFactory(module);
  }

  /**
   * Throws if the module returns null, so consumers never receive a null Context from this
   * binding.
   */
  public static Context provideContext$media_lab_ads_release(SdkModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideContext$media_lab_ads_release());
  }
}

/*
 * Supplies an OkHttpClient under a @Named qualifier, built by SdkModule from no arguments. The
 * qualifier is what separates it from any other OkHttpClient binding of the same type.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SdkModule_ProvidePingOkHttpClient$media_lab_ads_releaseFactory implements Factory<OkHttpClient> {
  public final SdkModule module;

  public SdkModule_ProvidePingOkHttpClient$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  /**
   * Nothing is cached here, so each call asks the module again.
   */
  @Override
  public OkHttpClient get() {
    return providePingOkHttpClient$media_lab_ads_release(module);
  }

  public static SdkModule_ProvidePingOkHttpClient$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvidePingOkHttpClient$media_lab_ads_releaseFactory(module);
  }

  public static OkHttpClient providePingOkHttpClient$media_lab_ads_release(SdkModule module) {
    // A null from the module becomes an exception here.
    return Preconditions.checkNotNullFromProvides(module.providePingOkHttpClient$media_lab_ads_release());
  }
}

/*
 * Supplies a Gson instance from SdkModule. The recorded scope is dagger.Reusable, which allows an
 * instance to be reused but does not require it, and this class itself caches nothing.
 */
package ai.brireno.medialabads2.di;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("dagger.Reusable")
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideGson$media_lab_ads_releaseFactory implements Factory<Gson> {
  public final SdkModule module;

  public SdkModule_ProvideGson$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  /**
   * Each call reaches the module.
   */
  @Override
  public Gson get() {
    return provideGson$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideGson$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideGson$media_lab_ads_releaseFactory(module);
  }

  public static Gson provideGson$media_lab_ads_release(SdkModule module) {
    // A null from the module becomes an exception here.
    return Preconditions.checkNotNullFromProvides(module.provideGson$media_lab_ads_release());
  }
}

/*
 * Supplies an Android Handler under a @Named qualifier by calling SdkModule on each get(). No
 * scope is recorded and nothing is cached.
 */
package ai.brireno.medialabads2.di;

import android.os.Handler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SdkModule_ProvideHandler$media_lab_ads_releaseFactory implements Factory<Handler> {
  public final SdkModule module;

  public SdkModule_ProvideHandler$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public Handler get() {
    return provideHandler$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideHandler$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideHandler$media_lab_ads_releaseFactory(module);
  }

  public static Handler provideHandler$media_lab_ads_release(SdkModule module) {
    // Whether each call yields a new Handler depends on the module. This method only forwards the
    // result and throws on null.
    return Preconditions.checkNotNullFromProvides(module.provideHandler$media_lab_ads_release());
  }
}

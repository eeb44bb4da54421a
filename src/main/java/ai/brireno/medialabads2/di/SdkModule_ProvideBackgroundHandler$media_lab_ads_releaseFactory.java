/*
 * Supplies an android.os.Handler from SdkModule, bound under a @Named qualifier: get() forwards
 * the stored module to the static method, which calls the module and rejects null.
 */
package ai.brireno.medialabads2.di;

import android.os.Handler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SdkModule_ProvideBackgroundHandler$media_lab_ads_releaseFactory implements Factory<Handler> {
  public final SdkModule module;

  public SdkModule_ProvideBackgroundHandler$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public Handler get() {
    // Nothing is cached here, so each get() returns whatever the module hands back for a new call.
    return provideBackgroundHandler$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideBackgroundHandler$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideBackgroundHandler$media_lab_ads_releaseFactory(module);
  }

  public static Handler provideBackgroundHandler$media_lab_ads_release(SdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBackgroundHandler$media_lab_ads_release());
  }
}

/*
 * Supplies an android.os.Handler to Dagger by delegating to SdkModule's main-handler provider
 * method; get() and the static helper both route through that method, and a null result is
 * rejected.
 */
package ai.brireno.medialabanalytics.di;

import android.os.Handler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SdkModule_ProvideMainHandler$media_lab_analytics_releaseFactory implements Factory<Handler> {
  public final SdkModule module;

  public SdkModule_ProvideMainHandler$media_lab_analytics_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public Handler get() {
    return provideMainHandler$media_lab_analytics_release(module);
  }

  public static SdkModule_ProvideMainHandler$media_lab_analytics_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideMainHandler$media_lab_analytics_releaseFactory(module);
  }

  public static Handler provideMainHandler$media_lab_analytics_release(SdkModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so
    // consumers never receive a null Handler; nothing is cached here, and each call reaches the
    // module again.
    return Preconditions.checkNotNullFromProvides(instance.provideMainHandler$media_lab_analytics_release());
  }
}

/*
 * Supplies the named worker Handler from SdkModule to Dagger; apart from the module method it
 * calls, it mirrors the main-handler factory, including its Singleton scope and Named qualifier
 * metadata.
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
public final class SdkModule_ProvideWorkerHandler$media_lab_analytics_releaseFactory implements Factory<Handler> {
  public final SdkModule module;

  public SdkModule_ProvideWorkerHandler$media_lab_analytics_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public Handler get() {
    // No caching happens in this class: every get() reaches the module method, and the helper
    // below enforces a non-null result.
    return provideWorkerHandler$media_lab_analytics_release(module);
  }

  public static SdkModule_ProvideWorkerHandler$media_lab_analytics_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideWorkerHandler$media_lab_analytics_releaseFactory(module);
  }

  public static Handler provideWorkerHandler$media_lab_analytics_release(SdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideWorkerHandler$media_lab_analytics_release());
  }
}

/*
 * Hands Dagger a Lifecycle obtained from SdkModule; unlike the handler factories, its
 * ScopeMetadata names no scope, and each get() call asks the module again.
 */
package ai.brireno.medialabanalytics.di;

import androidx.lifecycle.Lifecycle;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideProcessLifecycle$media_lab_analytics_releaseFactory implements Factory<Lifecycle> {
  public final SdkModule module;

  public SdkModule_ProvideProcessLifecycle$media_lab_analytics_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public Lifecycle get() {
    return provideProcessLifecycle$media_lab_analytics_release(module);
  }

  public static SdkModule_ProvideProcessLifecycle$media_lab_analytics_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideProcessLifecycle$media_lab_analytics_releaseFactory(module);
  }

  public static Lifecycle provideProcessLifecycle$media_lab_analytics_release(SdkModule instance) {
    // A null from the module method raises NullPointerException via checkNotNullFromProvides, so
    // callers can rely on a non-null Lifecycle.
    return Preconditions.checkNotNullFromProvides(instance.provideProcessLifecycle$media_lab_analytics_release());
  }
}

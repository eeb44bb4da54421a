/*
 * Supplies a CurrentTime from the module's provideCurrentTime method, calling it again on every
 * get() and throwing NullPointerException if it returns null.
 */
package ai.brireno.medialabanalytics.di;

import ai.brireno.medialabanalytics.CurrentTime;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava",
  "cast"
})
public final class SdkModule_ProvideCurrentTime$media_lab_analytics_releaseFactory implements Factory<CurrentTime> {
  public final SdkModule module;

  public SdkModule_ProvideCurrentTime$media_lab_analytics_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public CurrentTime get() {
    // No caching here; in DaggerSdkComponent only the memoized Heartbeat uses this provider, so it
    // is asked for a value when that Heartbeat is built.
    return provideCurrentTime$media_lab_analytics_release(module);
  }

  public static SdkModule_ProvideCurrentTime$media_lab_analytics_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideCurrentTime$media_lab_analytics_releaseFactory(module);
  }

  // The static form lets callers reach the module method, with the null check, without building a
  // factory object.
  public static CurrentTime provideCurrentTime$media_lab_analytics_release(SdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCurrentTime$media_lab_analytics_release());
  }
}

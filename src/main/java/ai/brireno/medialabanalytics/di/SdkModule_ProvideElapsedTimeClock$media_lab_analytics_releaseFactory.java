/*
 * Supplies an ElapsedTimeClock from the module's provideElapsedTimeClock method, with no caching
 * and a null check that throws NullPointerException.
 */
package ai.brireno.medialabanalytics.di;

import ai.brireno.medialabanalytics.ElapsedTimeClock;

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
public final class SdkModule_ProvideElapsedTimeClock$media_lab_analytics_releaseFactory implements Factory<ElapsedTimeClock> {
  public final SdkModule module;

  public SdkModule_ProvideElapsedTimeClock$media_lab_analytics_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public ElapsedTimeClock get() {
    // Every get() goes back to the module; in DaggerSdkComponent this provider feeds only
    // Heartbeat, which is memoized there.
    return provideElapsedTimeClock$media_lab_analytics_release(module);
  }

  public static SdkModule_ProvideElapsedTimeClock$media_lab_analytics_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideElapsedTimeClock$media_lab_analytics_releaseFactory(module);
  }

  public static ElapsedTimeClock provideElapsedTimeClock$media_lab_analytics_release(
      SdkModule instance) {
    // The static form holds the null check, so a null clock from the module never reaches
    // Heartbeat.
    return Preconditions.checkNotNullFromProvides(instance.provideElapsedTimeClock$media_lab_analytics_release());
  }
}

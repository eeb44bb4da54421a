/*
 * Supplies the analytics graph's BrireNoAuth by calling SdkModule through a static helper that
 * rejects null, with get() and create() as thin wrappers around that helper and the constructor.
 */
package ai.brireno.medialabanalytics.di;

import ai.brireno.medialabauth.BrireNoAuth;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Singleton scope is only recorded here: this factory keeps no instance and get() calls the
 * module each time, so sharing one BrireNoAuth depends on the code holding this factory.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideAuth$media_lab_analytics_releaseFactory implements Factory<BrireNoAuth> {
  public final SdkModule module;

  public SdkModule_ProvideAuth$media_lab_analytics_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public BrireNoAuth get() {
    return provideAuth$media_lab_analytics_release(module);
  }

  public static SdkModule_ProvideAuth$media_lab_analytics_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideAuth$media_lab_analytics_releaseFactory(module);
  }

  public static BrireNoAuth provideAuth$media_lab_analytics_release(SdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAuth$media_lab_analytics_release());
  }
}

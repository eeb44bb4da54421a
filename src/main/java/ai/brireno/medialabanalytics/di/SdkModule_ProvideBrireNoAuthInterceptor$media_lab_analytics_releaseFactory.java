/*
 * Supplies a BrireNoAuthInterceptor through SdkModule. The constructor or create() binds one
 * module, and every get() routes through the static provide method, which calls that module and
 * checks the result.
 */
package ai.brireno.medialabanalytics.di;

import ai.brireno.medialabauth.BrireNoAuthInterceptor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Unscoped, so whether each get() yields a new interceptor depends only on what the module
 * returns.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideBrireNoAuthInterceptor$media_lab_analytics_releaseFactory implements Factory<BrireNoAuthInterceptor> {
  public final SdkModule module;

  public SdkModule_ProvideBrireNoAuthInterceptor$media_lab_analytics_releaseFactory(
      SdkModule module) {
    this.module = module;
  }

  @Override
  public BrireNoAuthInterceptor get() {
    return provideBrireNoAuthInterceptor$media_lab_analytics_release(module);
  }

  public static SdkModule_ProvideBrireNoAuthInterceptor$media_lab_analytics_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideBrireNoAuthInterceptor$media_lab_analytics_releaseFactory(module);
  }

  public static BrireNoAuthInterceptor provideBrireNoAuthInterceptor$media_lab_analytics_release(
      SdkModule instance) {
    // Throws NullPointerException if the module's method returns null, so get() never hands null
    // to its callers.
    return Preconditions.checkNotNullFromProvides(instance.provideBrireNoAuthInterceptor$media_lab_analytics_release());
  }
}

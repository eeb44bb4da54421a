/*
 * Supplies a BrireNoAuth to the ads dependency graph by delegating to SdkModule. The constructor
 * or create() binds one module instance, and get() passes it to the static provide method, which
 * calls the module and rejects a null result.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabauth.BrireNoAuth;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Empty scope metadata means the binding is unscoped, so every get() asks the module for a
 * BrireNoAuth again.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideBrireNoAuth$media_lab_ads_releaseFactory implements Factory<BrireNoAuth> {
  /**
   * Bound once at construction and reused by every get(), so all results come from this same
   * module instance.
   */
  public final SdkModule module;

  public SdkModule_ProvideBrireNoAuth$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public BrireNoAuth get() {
    return provideBrireNoAuth$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideBrireNoAuth$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideBrireNoAuth$media_lab_ads_releaseFactory(module);
  }

  public static BrireNoAuth provideBrireNoAuth$media_lab_ads_release(SdkModule instance) {
    // A null from the module throws a NullPointerException here rather than entering the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideBrireNoAuth$media_lab_ads_release());
  }
}

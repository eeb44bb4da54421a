/*
 * Supplies the BrireNoAnalytics instance from SdkModule. get() and the static method share one
 * path that calls the module and rejects a null result.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabanalytics.BrireNoAnalytics;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideBrireNoAnalytics$media_lab_ads_releaseFactory implements Factory<BrireNoAnalytics> {
  /**
   * Set once in the constructor and used only to make the module call.
   */
  public final SdkModule module;

  public SdkModule_ProvideBrireNoAnalytics$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public BrireNoAnalytics get() {
    return provideBrireNoAnalytics$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideBrireNoAnalytics$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideBrireNoAnalytics$media_lab_ads_releaseFactory(module);
  }

  /**
   * The static form lets callers get the value without building a factory.
   */
  public static BrireNoAnalytics provideBrireNoAnalytics$media_lab_ads_release(SdkModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideBrireNoAnalytics$media_lab_ads_release());
  }
}

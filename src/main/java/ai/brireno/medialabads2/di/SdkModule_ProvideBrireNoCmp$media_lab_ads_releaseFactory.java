package ai.brireno.medialabads2.di;

import ai.brireno.medialabcmp.BrireNoCmp;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Unscoped factory for BrireNoCmp. Whether callers share one instance depends on the module
 * method, since the factory caches nothing.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvideBrireNoCmp$media_lab_ads_releaseFactory implements Factory<BrireNoCmp> {
  public final SdkModule module;

  public SdkModule_ProvideBrireNoCmp$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public BrireNoCmp get() {
    return provideBrireNoCmp$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideBrireNoCmp$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideBrireNoCmp$media_lab_ads_releaseFactory(module);
  }

  public static BrireNoCmp provideBrireNoCmp$media_lab_ads_release(SdkModule instance) {
    // The module must return a non-null BrireNoCmp. A null fails fast here with a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideBrireNoCmp$media_lab_ads_release());
  }
}

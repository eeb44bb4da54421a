/*
 * Supplies the AdActivityRegistry from SdkModule's no-argument method, recorded as a singleton
 * binding with no qualifier. Only the module is held, so get() and the static method differ only
 * in whether the module comes from the field or from the caller.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.AdActivityRegistry;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvidesAdActivityRegistry$media_lab_ads_releaseFactory implements Factory<AdActivityRegistry> {
  public final SdkModule module;

  public SdkModule_ProvidesAdActivityRegistry$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public AdActivityRegistry get() {
    return providesAdActivityRegistry$media_lab_ads_release(module);
  }

  public static SdkModule_ProvidesAdActivityRegistry$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvidesAdActivityRegistry$media_lab_ads_releaseFactory(module);
  }

  public static AdActivityRegistry providesAdActivityRegistry$media_lab_ads_release(
      SdkModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never receive a null registry.
    return Preconditions.checkNotNullFromProvides(instance.providesAdActivityRegistry$media_lab_ads_release());
  }
}

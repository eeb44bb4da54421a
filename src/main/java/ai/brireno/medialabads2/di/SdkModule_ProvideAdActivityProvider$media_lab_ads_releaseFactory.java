/*
 * Exposes SdkModule's AdActivityProvider binding as a Dagger Factory: get() passes the stored
 * module to the static provide method, which calls the module and rejects a null result.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SdkModule_ProvideAdActivityProvider$media_lab_ads_releaseFactory implements Factory<AdActivityProvider> {
  public final SdkModule module;

  public SdkModule_ProvideAdActivityProvider$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public AdActivityProvider get() {
    return provideAdActivityProvider$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideAdActivityProvider$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideAdActivityProvider$media_lab_ads_releaseFactory(module);
  }

  public static AdActivityProvider provideAdActivityProvider$media_lab_ads_release(
      SdkModule instance) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so a missing provider shows up here and not later where it is used.
    return Preconditions.checkNotNullFromProvides(instance.provideAdActivityProvider$media_lab_ads_release());
  }
}

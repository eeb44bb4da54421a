/*
 * Supplies the Singleton-scoped DeviceValidator from SdkModule. Each get() goes through the static
 * provide method, which calls the module and rejects null. No instance is held here, so any reuse
 * depends on the caller of this factory.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.safetynet.DeviceValidator;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideDeviceValidator$media_lab_ads_releaseFactory implements Factory<DeviceValidator> {
  public final SdkModule module;

  public SdkModule_ProvideDeviceValidator$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public DeviceValidator get() {
    return provideDeviceValidator$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideDeviceValidator$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideDeviceValidator$media_lab_ads_releaseFactory(module);
  }

  public static DeviceValidator provideDeviceValidator$media_lab_ads_release(SdkModule module) {
    // Throws rather than returning null, so injection sites can treat the validator as always
    // present.
    return Preconditions.checkNotNullFromProvides(module.provideDeviceValidator$media_lab_ads_release());
  }
}

/*
 * Supplies the RemoteConfigService from SdkModule's no-argument method, recorded as a singleton
 * binding without a qualifier. The static method is the one place that calls the module and
 * enforces a non-null result. Both get() and any direct caller go through it.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.data.RemoteConfigService;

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
public final class SdkModule_ProvidesRemoteConfigService$media_lab_ads_releaseFactory implements Factory<RemoteConfigService> {
  public final SdkModule module;

  public SdkModule_ProvidesRemoteConfigService$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public RemoteConfigService get() {
    // Each invocation calls the module again, because the factory holds no instance of the
    // service.
    return providesRemoteConfigService$media_lab_ads_release(module);
  }

  public static SdkModule_ProvidesRemoteConfigService$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvidesRemoteConfigService$media_lab_ads_releaseFactory(module);
  }

  public static RemoteConfigService providesRemoteConfigService$media_lab_ads_release(
      SdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesRemoteConfigService$media_lab_ads_release());
  }
}

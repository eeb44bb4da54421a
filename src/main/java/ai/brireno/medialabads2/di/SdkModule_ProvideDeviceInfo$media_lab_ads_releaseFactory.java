/*
 * Builds the Singleton-scoped DeviceInfo from SdkModule, which needs an Analytics instance. The
 * factory keeps a Provider rather than an Analytics value, so the dependency is resolved only when
 * get() runs, and again on every call.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.data.DeviceInfo;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideDeviceInfo$media_lab_ads_releaseFactory implements Factory<DeviceInfo> {
  public final SdkModule module;

  /**
   * Read only inside get(), never at construction.
   */
  public final Provider<Analytics> analyticsProvider;

  public SdkModule_ProvideDeviceInfo$media_lab_ads_releaseFactory(
      SdkModule module, Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public DeviceInfo get() {
    // Analytics is obtained first and then passed to the module. If analyticsProvider.get() fails,
    // DeviceInfo is never built.
    return provideDeviceInfo$media_lab_ads_release(module, analyticsProvider.get());
  }

  public static SdkModule_ProvideDeviceInfo$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<Analytics> analyticsProvider) {
    return new SdkModule_ProvideDeviceInfo$media_lab_ads_releaseFactory(
        module, analyticsProvider);
  }

  public static DeviceInfo provideDeviceInfo$media_lab_ads_release(SdkModule module, Analytics analytics) {
    return Preconditions.checkNotNullFromProvides(module.provideDeviceInfo$media_lab_ads_release(analytics));
  }
}

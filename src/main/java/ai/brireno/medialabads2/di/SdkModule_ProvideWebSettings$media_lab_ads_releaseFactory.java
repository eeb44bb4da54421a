/*
 * Supplies a WebSettingsWrapper from SdkModule with no further dependencies. The component obtains
 * the factory via create; get and the static method both end in the same null-checked module call.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.network.WebSettingsWrapper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Singleton scope is recorded, yet this class keeps no wrapper, so every get reaches the module.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideWebSettings$media_lab_ads_releaseFactory implements Factory<WebSettingsWrapper> {
  public final SdkModule module;

  public SdkModule_ProvideWebSettings$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public WebSettingsWrapper get() {
    return provideWebSettings$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideWebSettings$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideWebSettings$media_lab_ads_releaseFactory(module);
  }

  public static WebSettingsWrapper provideWebSettings$media_lab_ads_release(SdkModule module) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideWebSettings$media_lab_ads_release());
  }
}

/*
 * Supplies a SystemClockWrapper straight from SdkModule without further dependencies. create
 * builds the factory; get and the static method share one module call.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.util.SystemClockWrapper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Unscoped: the module method runs again on every get, since this class stores nothing.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideSystemClock$media_lab_ads_releaseFactory implements Factory<SystemClockWrapper> {
  public final SdkModule module;

  public SdkModule_ProvideSystemClock$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public SystemClockWrapper get() {
    return provideSystemClock$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideSystemClock$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideSystemClock$media_lab_ads_releaseFactory(module);
  }

  public static SystemClockWrapper provideSystemClock$media_lab_ads_release(SdkModule module) {
    // If the module returns null, checkNotNullFromProvides throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideSystemClock$media_lab_ads_release());
  }
}

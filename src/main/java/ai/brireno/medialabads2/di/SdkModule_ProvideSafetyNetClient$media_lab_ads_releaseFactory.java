/*
 * Supplies a SafetyNetClient from SdkModule and refuses a null result. The binding has no
 * qualifier and no scope, so every unqualified SafetyNetClient request resolves here and each
 * get() calls the module method again. Whether those calls return one shared client is up to
 * SdkModule.
 */
package ai.brireno.medialabads2.di;

import com.google.android.gms.safetynet.SafetyNetClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvideSafetyNetClient$media_lab_ads_releaseFactory implements Factory<SafetyNetClient> {
  public final SdkModule module;

  public SdkModule_ProvideSafetyNetClient$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public SafetyNetClient get() {
    return provideSafetyNetClient$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideSafetyNetClient$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideSafetyNetClient$media_lab_ads_releaseFactory(module);
  }

  public static SafetyNetClient provideSafetyNetClient$media_lab_ads_release(SdkModule instance) {
    // A null client fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSafetyNetClient$media_lab_ads_release());
  }
}

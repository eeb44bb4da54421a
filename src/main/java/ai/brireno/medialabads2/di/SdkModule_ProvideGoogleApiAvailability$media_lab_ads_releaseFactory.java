/*
 * Supplies GoogleApiAvailability from SdkModule with no qualifier or scope. Every get() calls the
 * module again and returns whatever instance it gives.
 */
package ai.brireno.medialabads2.di;

import com.google.android.gms.common.GoogleApiAvailability;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideGoogleApiAvailability$media_lab_ads_releaseFactory implements Factory<GoogleApiAvailability> {
  public final SdkModule module;

  public SdkModule_ProvideGoogleApiAvailability$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  /**
   * Routes through the static method so the null check also applies on this path.
   */
  @Override
  public GoogleApiAvailability get() {
    return provideGoogleApiAvailability$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideGoogleApiAvailability$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideGoogleApiAvailability$media_lab_ads_releaseFactory(module);
  }

  public static GoogleApiAvailability provideGoogleApiAvailability$media_lab_ads_release(SdkModule module) {
    // Throws if the module yields null instead of letting a null reach the caller.
    return Preconditions.checkNotNullFromProvides(module.provideGoogleApiAvailability$media_lab_ads_release());
  }
}

/*
 * Supplies a RetryCallback typed to AppsVerifyResponse from SdkModule. get() passes the stored
 * module to the static method, which calls the module's provider method and throws a
 * NullPointerException if it returns null. The binding has no scope, so each get() asks the module
 * again and callers may receive separate callback objects.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.data.AppsVerifyResponse;
import ai.brireno.medialabads2.network.RetryCallback;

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
public final class SdkModule_ProvideAppsVerifyRetryCallback$media_lab_ads_releaseFactory implements Factory<RetryCallback<AppsVerifyResponse>> {
  public final SdkModule module;

  public SdkModule_ProvideAppsVerifyRetryCallback$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public RetryCallback<AppsVerifyResponse> get() {
    return provideAppsVerifyRetryCallback$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideAppsVerifyRetryCallback$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideAppsVerifyRetryCallback$media_lab_ads_releaseFactory(module);
  }

  // The generic type is fixed by the Factory declaration, so consumers must inject exactly
  // RetryCallback<AppsVerifyResponse> to reach this binding.
  public static RetryCallback<AppsVerifyResponse> provideAppsVerifyRetryCallback$media_lab_ads_release(
      SdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppsVerifyRetryCallback$media_lab_ads_release());
  }
}

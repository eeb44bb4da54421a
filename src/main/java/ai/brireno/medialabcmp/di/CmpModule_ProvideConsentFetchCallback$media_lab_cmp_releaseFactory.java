/*
 * Supplies the RetryCallback for ConsentFetchResponse results by asking CmpModule and rejecting
 * null. The component calls the static helper directly for each ConsentManager injection, so
 * nothing is cached and each injection asks the module again.
 */
package ai.brireno.medialabcmp.di;

import ai.brireno.medialabcmp.model.ConsentFetchResponse;
import ai.brireno.medialabcmp.network.RetryCallback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CmpModule_ProvideConsentFetchCallback$media_lab_cmp_releaseFactory implements Factory<RetryCallback<ConsentFetchResponse>> {
  private final CmpModule module;

  public CmpModule_ProvideConsentFetchCallback$media_lab_cmp_releaseFactory(CmpModule module) {
    this.module = module;
  }

  @Override
  public RetryCallback<ConsentFetchResponse> get() {
    return provideConsentFetchCallback$media_lab_cmp_release(module);
  }

  public static CmpModule_ProvideConsentFetchCallback$media_lab_cmp_releaseFactory create(
      CmpModule module) {
    return new CmpModule_ProvideConsentFetchCallback$media_lab_cmp_releaseFactory(module);
  }

  /**
   * A null from the module throws NullPointerException carrying the message below, so injection
   * stops before the callback field is set.
   */
  public static RetryCallback<ConsentFetchResponse> provideConsentFetchCallback$media_lab_cmp_release(
      CmpModule instance) {
    return Preconditions.checkNotNull(
        instance.provideConsentFetchCallback$media_lab_cmp_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

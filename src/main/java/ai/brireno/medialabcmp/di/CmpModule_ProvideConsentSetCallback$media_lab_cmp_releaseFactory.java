/*
 * Supplies the RetryCallback typed on Void that ConsentManager receives, by asking CmpModule and
 * rejecting null. The component calls the static helper directly on each injection, with no
 * caching, so the module decides whether callers share one callback.
 */
package ai.brireno.medialabcmp.di;

import ai.brireno.medialabcmp.network.RetryCallback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CmpModule_ProvideConsentSetCallback$media_lab_cmp_releaseFactory implements Factory<RetryCallback<Void>> {
  private final CmpModule module;

  public CmpModule_ProvideConsentSetCallback$media_lab_cmp_releaseFactory(CmpModule module) {
    this.module = module;
  }

  @Override
  public RetryCallback<Void> get() {
    return provideConsentSetCallback$media_lab_cmp_release(module);
  }

  public static CmpModule_ProvideConsentSetCallback$media_lab_cmp_releaseFactory create(
      CmpModule module) {
    return new CmpModule_ProvideConsentSetCallback$media_lab_cmp_releaseFactory(module);
  }

  /**
   * Throws NullPointerException with the message below when the module returns null.
   */
  public static RetryCallback<Void> provideConsentSetCallback$media_lab_cmp_release(
      CmpModule instance) {
    return Preconditions.checkNotNull(
        instance.provideConsentSetCallback$media_lab_cmp_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

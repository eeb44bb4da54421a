/*
 * Supplies ConsentWebViewLoader by asking CmpModule and rejecting null. DaggerCmpComponent wraps
 * this factory in DoubleCheck, so the module method runs on the first request only, and
 * ConsentManager and ConsentActivity receive the same loader within one component.
 */
package ai.brireno.medialabcmp.di;

import ai.brireno.medialabcmp.ConsentWebViewLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CmpModule_ProvideConsentWebViewLoader$media_lab_cmp_releaseFactory implements Factory<ConsentWebViewLoader> {
  private final CmpModule module;

  public CmpModule_ProvideConsentWebViewLoader$media_lab_cmp_releaseFactory(CmpModule module) {
    this.module = module;
  }

  @Override
  public ConsentWebViewLoader get() {
    return provideConsentWebViewLoader$media_lab_cmp_release(module);
  }

  public static CmpModule_ProvideConsentWebViewLoader$media_lab_cmp_releaseFactory create(
      CmpModule module) {
    return new CmpModule_ProvideConsentWebViewLoader$media_lab_cmp_releaseFactory(module);
  }

  /**
   * A null from the module throws NullPointerException with the message below.
   */
  public static ConsentWebViewLoader provideConsentWebViewLoader$media_lab_cmp_release(
      CmpModule instance) {
    return Preconditions.checkNotNull(
        instance.provideConsentWebViewLoader$media_lab_cmp_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

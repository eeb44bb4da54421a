/*
 * Supplies ConsentStorage by asking CmpModule and rejecting null. The factory itself does not
 * cache; DaggerCmpComponent wraps it in DoubleCheck, so within one component the module method
 * runs once and every consumer gets the same storage.
 */
package ai.brireno.medialabcmp.di;

import ai.brireno.medialabcmp.ConsentStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CmpModule_ProvideConsentStorage$media_lab_cmp_releaseFactory implements Factory<ConsentStorage> {
  private final CmpModule module;

  public CmpModule_ProvideConsentStorage$media_lab_cmp_releaseFactory(CmpModule module) {
    this.module = module;
  }

  @Override
  public ConsentStorage get() {
    return provideConsentStorage$media_lab_cmp_release(module);
  }

  public static CmpModule_ProvideConsentStorage$media_lab_cmp_releaseFactory create(
      CmpModule module) {
    return new CmpModule_ProvideConsentStorage$media_lab_cmp_releaseFactory(module);
  }

  /**
   * A null from the module throws NullPointerException with the message below.
   */
  public static ConsentStorage provideConsentStorage$media_lab_cmp_release(CmpModule instance) {
    return Preconditions.checkNotNull(
        instance.provideConsentStorage$media_lab_cmp_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

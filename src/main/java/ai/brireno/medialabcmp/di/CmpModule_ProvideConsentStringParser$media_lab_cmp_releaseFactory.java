/*
 * Supplies ConsentStringParser by asking CmpModule and rejecting null. The component skips the
 * factory object and calls the static helper straight from its ConsentManager injection, so there
 * is no caching and each injection calls the module method again.
 */
package ai.brireno.medialabcmp.di;

import ai.brireno.medialabcmp.ConsentStringParser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CmpModule_ProvideConsentStringParser$media_lab_cmp_releaseFactory implements Factory<ConsentStringParser> {
  private final CmpModule module;

  public CmpModule_ProvideConsentStringParser$media_lab_cmp_releaseFactory(CmpModule module) {
    this.module = module;
  }

  @Override
  public ConsentStringParser get() {
    return provideConsentStringParser$media_lab_cmp_release(module);
  }

  public static CmpModule_ProvideConsentStringParser$media_lab_cmp_releaseFactory create(
      CmpModule module) {
    return new CmpModule_ProvideConsentStringParser$media_lab_cmp_releaseFactory(module);
  }

  /**
   * Throws NullPointerException carrying the message below if the module returns null.
   */
  public static ConsentStringParser provideConsentStringParser$media_lab_cmp_release(
      CmpModule instance) {
    return Preconditions.checkNotNull(
        instance.provideConsentStringParser$media_lab_cmp_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

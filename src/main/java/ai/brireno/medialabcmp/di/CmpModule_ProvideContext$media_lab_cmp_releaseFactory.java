/*
 * Supplies the Android Context by asking CmpModule and rejecting null. The component calls the
 * static helper directly when injecting ConsentManager, so each injection asks the module again
 * rather than using a cached value.
 */
package ai.brireno.medialabcmp.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CmpModule_ProvideContext$media_lab_cmp_releaseFactory implements Factory<Context> {
  private final CmpModule module;

  public CmpModule_ProvideContext$media_lab_cmp_releaseFactory(CmpModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$media_lab_cmp_release(module);
  }

  public static CmpModule_ProvideContext$media_lab_cmp_releaseFactory create(CmpModule module) {
    return new CmpModule_ProvideContext$media_lab_cmp_releaseFactory(module);
  }

  /**
   * Throws NullPointerException with the message below on a null Context.
   */
  public static Context provideContext$media_lab_cmp_release(CmpModule instance) {
    return Preconditions.checkNotNull(
        instance.provideContext$media_lab_cmp_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

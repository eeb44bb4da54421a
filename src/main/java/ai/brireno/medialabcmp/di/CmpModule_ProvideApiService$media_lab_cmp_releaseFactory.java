/*
 * Supplies ApiService objects by asking CmpModule for one and rejecting null. get() routes through
 * the static helper, which the component can also call directly without holding a factory
 * instance.
 */
package ai.brireno.medialabcmp.di;

import ai.brireno.medialabcmp.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CmpModule_ProvideApiService$media_lab_cmp_releaseFactory implements Factory<ApiService> {
  private final CmpModule module;

  public CmpModule_ProvideApiService$media_lab_cmp_releaseFactory(CmpModule module) {
    this.module = module;
  }

  @Override
  public ApiService get() {
    return provideApiService$media_lab_cmp_release(module);
  }

  public static CmpModule_ProvideApiService$media_lab_cmp_releaseFactory create(CmpModule module) {
    return new CmpModule_ProvideApiService$media_lab_cmp_releaseFactory(module);
  }

  /**
   * Nothing is cached here, so each call reaches the module again; a null result throws
   * NullPointerException with the message below.
   */
  public static ApiService provideApiService$media_lab_cmp_release(CmpModule instance) {
    return Preconditions.checkNotNull(
        instance.provideApiService$media_lab_cmp_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

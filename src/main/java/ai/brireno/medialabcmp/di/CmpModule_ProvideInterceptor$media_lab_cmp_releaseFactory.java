/*
 * Supplies an OkHttp Interceptor from CmpModule, passing through whatever the module returns.
 * Unlike its sibling factories it has no null check, so null is an allowed result, as the Nullable
 * marks on both methods state.
 */
package ai.brireno.medialabcmp.di;

import dagger.internal.Factory;

import okhttp3.Interceptor;

import org.jetbrains.annotations.Nullable;

public final class CmpModule_ProvideInterceptor$media_lab_cmp_releaseFactory implements Factory<Interceptor> {
  private final CmpModule module;

  public CmpModule_ProvideInterceptor$media_lab_cmp_releaseFactory(CmpModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public Interceptor get() {
    return provideInterceptor$media_lab_cmp_release(module);
  }

  public static CmpModule_ProvideInterceptor$media_lab_cmp_releaseFactory create(CmpModule module) {
    return new CmpModule_ProvideInterceptor$media_lab_cmp_releaseFactory(module);
  }

  @Nullable
  public static Interceptor provideInterceptor$media_lab_cmp_release(CmpModule instance) {
    return instance.provideInterceptor$media_lab_cmp_release();
  }
}

/*
 * Supplies the CookieSynchronizer, which is recorded as Singleton scoped. The factory does not
 * hold the instance itself and each get() calls SdkModule, so single-instance behaviour must come
 * from whatever wraps this factory.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.CookieSynchronizer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideCookieSynchronizer$media_lab_ads_releaseFactory implements Factory<CookieSynchronizer> {
  public final SdkModule module;

  public SdkModule_ProvideCookieSynchronizer$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  /**
   * Delegates to the static method so that both entry points share the same null check.
   */
  @Override
  public CookieSynchronizer get() {
    return provideCookieSynchronizer$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideCookieSynchronizer$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideCookieSynchronizer$media_lab_ads_releaseFactory(module);
  }

  public static CookieSynchronizer provideCookieSynchronizer$media_lab_ads_release(SdkModule module) {
    // A null return from the module raises an exception here.
    return Preconditions.checkNotNullFromProvides(module.provideCookieSynchronizer$media_lab_ads_release());
  }
}

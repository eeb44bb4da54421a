/*
 * Resolves AnaBidManager for the injection graph by calling InterstitialModule through a static
 * method that both get() and outside callers can use. The factory holds only the module and caches
 * nothing. Whether get() yields one shared manager or a fresh one is therefore decided by the
 * module.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AnaBidManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideAnaBidManager$media_lab_ads_releaseFactory implements Factory<AnaBidManager> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideAnaBidManager$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public AnaBidManager get() {
    return provideAnaBidManager$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideAnaBidManager$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideAnaBidManager$media_lab_ads_releaseFactory(module);
  }

  public static AnaBidManager provideAnaBidManager$media_lab_ads_release(
      InterstitialModule instance) {
    // Fails with NullPointerException when the module yields null.
    return Preconditions.checkNotNullFromProvides(instance.provideAnaBidManager$media_lab_ads_release());
  }
}

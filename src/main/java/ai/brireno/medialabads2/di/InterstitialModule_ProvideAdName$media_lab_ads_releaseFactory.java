/*
 * Supplies a String bound under a Named qualifier, taken from the held InterstitialModule on each
 * get() and checked for null.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class InterstitialModule_ProvideAdName$media_lab_ads_releaseFactory implements Factory<String> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideAdName$media_lab_ads_releaseFactory(InterstitialModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    // Calls the module again on every request; nothing is cached.
    return provideAdName$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideAdName$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    // Wraps the module and performs no checks.
    return new InterstitialModule_ProvideAdName$media_lab_ads_releaseFactory(module);
  }

  public static String provideAdName$media_lab_ads_release(InterstitialModule instance) {
    // A null name from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideAdName$media_lab_ads_release());
  }
}

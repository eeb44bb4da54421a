/*
 * Provides the Android Context from InterstitialModule under a javax.inject.Named qualifier, so it
 * is matched only by injection points carrying the same @Named value. get() forwards to the static
 * method, which calls the module and refuses null.
 */
package ai.brireno.medialabads2.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class InterstitialModule_ProvideContext$media_lab_ads_releaseFactory implements Factory<Context> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideContext$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideContext$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideContext$media_lab_ads_releaseFactory(module);
  }

  public static Context provideContext$media_lab_ads_release(InterstitialModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext$media_lab_ads_release());
  }
}

/*
 * Supplies an Android Handler from InterstitialModule. get() routes the stored module through a
 * static method that calls the module and throws on null. No scope is declared, so this factory
 * never caches the Handler; the module decides its Looper and whether one instance is shared.
 */
package ai.brireno.medialabads2.di;

import android.os.Handler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideHandler$media_lab_ads_releaseFactory implements Factory<Handler> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideHandler$media_lab_ads_releaseFactory(InterstitialModule module) {
    this.module = module;
  }

  @Override
  public Handler get() {
    return provideHandler$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideHandler$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideHandler$media_lab_ads_releaseFactory(module);
  }

  public static Handler provideHandler$media_lab_ads_release(InterstitialModule instance) {
    // A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideHandler$media_lab_ads_release());
  }
}

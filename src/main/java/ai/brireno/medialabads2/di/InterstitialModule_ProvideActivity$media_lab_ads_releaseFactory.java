/*
 * Supplies the Activity held by InterstitialModule and fails fast if the module returns null. The
 * binding is unqualified and unscoped, so any plain Activity request in a graph that includes this
 * module resolves here. Each get() calls the module again rather than reusing an earlier result.
 */
package ai.brireno.medialabads2.di;

import android.app.Activity;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InterstitialModule_ProvideActivity$media_lab_ads_releaseFactory implements Factory<Activity> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideActivity$media_lab_ads_releaseFactory(InterstitialModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return provideActivity$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideActivity$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideActivity$media_lab_ads_releaseFactory(module);
  }

  public static Activity provideActivity$media_lab_ads_release(InterstitialModule instance) {
    // The module method is invoked on every call; the factory adds only the null check.
    return Preconditions.checkNotNullFromProvides(instance.provideActivity$media_lab_ads_release());
  }
}

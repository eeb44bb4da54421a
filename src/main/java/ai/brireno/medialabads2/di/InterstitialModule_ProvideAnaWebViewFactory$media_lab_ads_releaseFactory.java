/*
 * Supplies the AnaWebViewFactory binding from InterstitialModule. get() delegates to a static
 * method that calls the module and passes the value through a non-null check. The only field is
 * the module reference, set once in the constructor, so the output depends solely on the module.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AnaWebViewFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InterstitialModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory implements Factory<AnaWebViewFactory> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public AnaWebViewFactory get() {
    return provideAnaWebViewFactory$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideAnaWebViewFactory$media_lab_ads_releaseFactory(module);
  }

  public static AnaWebViewFactory provideAnaWebViewFactory$media_lab_ads_release(
      InterstitialModule instance) {
    // A null result throws NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideAnaWebViewFactory$media_lab_ads_release());
  }
}

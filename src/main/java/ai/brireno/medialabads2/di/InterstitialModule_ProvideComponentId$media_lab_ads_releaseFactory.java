/*
 * Supplies a @Named-qualified String from InterstitialModule's component-id method and rejects
 * null. It mirrors the BannerModule factory for the same kind of value. Both carry a
 * javax.inject.Named qualifier, so if both modules share one graph their qualifier values must
 * differ for Dagger to accept the bindings.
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
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InterstitialModule_ProvideComponentId$media_lab_ads_releaseFactory implements Factory<String> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideComponentId$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideComponentId$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideComponentId$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideComponentId$media_lab_ads_releaseFactory(module);
  }

  public static String provideComponentId$media_lab_ads_release(InterstitialModule instance) {
    // Only null is rejected; an empty id string passes through unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideComponentId$media_lab_ads_release());
  }
}

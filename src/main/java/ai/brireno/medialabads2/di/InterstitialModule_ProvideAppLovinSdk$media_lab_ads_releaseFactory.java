/*
 * Supplies an AppLovinSdk through InterstitialModule. It has the same shape as the BannerModule
 * factory for that type but is bound to a different module class. The two factories never touch
 * each other, and which one resolves a request depends on which module the graph includes.
 */
package ai.brireno.medialabads2.di;

import com.applovin.sdk.AppLovinSdk;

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
public final class InterstitialModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory implements Factory<AppLovinSdk> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public AppLovinSdk get() {
    return provideAppLovinSdk$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory(module);
  }

  public static AppLovinSdk provideAppLovinSdk$media_lab_ads_release(InterstitialModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // injection fails at the point where the SDK is requested.
    return Preconditions.checkNotNullFromProvides(instance.provideAppLovinSdk$media_lab_ads_release());
  }
}

/*
 * Supplies an AppLovinSdk by calling BannerModule and refusing a null result. get() and the static
 * provide method run the same path, so a component may hold this Factory or call the static method
 * with the module directly. The factory stores no value, so each get() asks the module again.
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
public final class BannerModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory implements Factory<AppLovinSdk> {
  public final BannerModule module;

  public BannerModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public AppLovinSdk get() {
    return provideAppLovinSdk$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideAppLovinSdk$media_lab_ads_releaseFactory(module);
  }

  public static AppLovinSdk provideAppLovinSdk$media_lab_ads_release(BannerModule instance) {
    // A null from the module throws a NullPointerException here, so the failure appears when the
    // SDK is requested rather than at first use.
    return Preconditions.checkNotNullFromProvides(instance.provideAppLovinSdk$media_lab_ads_release());
  }
}

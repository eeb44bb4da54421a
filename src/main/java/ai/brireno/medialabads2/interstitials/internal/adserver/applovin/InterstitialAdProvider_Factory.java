/*
 * Builds InterstitialAdProvider objects from an AdUnit and a RootActivityProvider. It keeps the
 * two providers and resolves them on each get().
 */
package ai.brireno.medialabads2.interstitials.internal.adserver.applovin;

import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.di.RootActivityProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@QualifierMetadata
@ScopeMetadata
@DaggerGenerated
public final class InterstitialAdProvider_Factory implements Factory<InterstitialAdProvider> {
  public final Provider<AdUnit> adUnitProvider;

  public final Provider<RootActivityProvider> rootActivityProvider;

  public InterstitialAdProvider_Factory(Provider<AdUnit> adUnitProvider,
      Provider<RootActivityProvider> rootActivityProvider) {
    this.adUnitProvider = adUnitProvider;
    this.rootActivityProvider = rootActivityProvider;
  }

  /**
   * Resolves both providers on every call and constructs a new object through newInstance, so each
   * call returns a distinct object.
   */
  @Override
  public InterstitialAdProvider get() {
    return newInstance(adUnitProvider.get(), rootActivityProvider.get());
  }

  public static InterstitialAdProvider_Factory create(Provider<AdUnit> adUnitProvider,
      Provider<RootActivityProvider> rootActivityProvider) {
    return new InterstitialAdProvider_Factory(adUnitProvider, rootActivityProvider);
  }

  /**
   * Static, so code that already holds the two values can build the object without going through
   * providers. Argument order follows the constructor.
   */
  public static InterstitialAdProvider newInstance(AdUnit adUnit,
      RootActivityProvider rootActivityProvider) {
    return new InterstitialAdProvider(adUnit, rootActivityProvider);
  }
}

/*
 * Fills the three injectable fields of an AdView from Dagger providers. The constructor, or
 * create, keeps one provider per field, and injectMembers draws one value from each provider and
 * hands it to the matching static setter. The setters write straight into AdView's fields, so
 * those fields must be reachable from this package and cannot be private. A caller that already
 * holds a value can use one setter alone without building an injector.
 */
package ai.brireno.medialabads2.banners.internal;

import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class AdView_MembersInjector implements MembersInjector<AdView> {
  public final Provider<AdViewController> adViewControllerProvider;

  public final Provider<BrireNoAdViewDeveloperData> developerDataProvider;

  public final Provider<BrireNoAdUnitLog> loggerProvider;

  /**
   * Only stores the providers; none of them is asked for a value until injectMembers runs.
   */
  public AdView_MembersInjector(Provider<AdViewController> adViewControllerProvider,
      Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<BrireNoAdUnitLog> loggerProvider) {
    this.adViewControllerProvider = adViewControllerProvider;
    this.developerDataProvider = developerDataProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<AdView> create(
      Provider<AdViewController> adViewControllerProvider,
      Provider<BrireNoAdViewDeveloperData> developerDataProvider,
      Provider<BrireNoAdUnitLog> loggerProvider) {
    return new AdView_MembersInjector(adViewControllerProvider, developerDataProvider, loggerProvider);
  }

  /**
   * Fields are set in a fixed order: controller, then developer data, then logger. If a get
   * throws, the fields after it stay unset. A null instance fails with NullPointerException once
   * the first value has been obtained.
   */
  @Override
  public void injectMembers(AdView instance) {
    injectAdViewController(instance, adViewControllerProvider.get());
    injectDeveloperData(instance, developerDataProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdView.adViewController")
  public static void injectAdViewController(AdView instance, AdViewController adViewController) {
    instance.adViewController = adViewController;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdView.developerData")
  public static void injectDeveloperData(AdView instance,
      BrireNoAdViewDeveloperData developerData) {
    instance.developerData = developerData;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.banners.internal.AdView.logger")
  public static void injectLogger(AdView instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }
}

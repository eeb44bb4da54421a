/*
 * Holds four javax.inject providers and, in injectMembers, pulls one value from each and writes it
 * into the matching field of a BrireNoInterstitial. The public static inject helpers each assign a
 * single field and need no injector instance, and injectMembers performs every assignment through
 * them. A provider's get is called anew on every injectMembers run, so whether two interstitials
 * share an object depends on that provider's own scoping.
 */
package ai.brireno.medialabads2.interstitials;

import ai.brireno.medialabads2.AdActivityRegistry;
import ai.brireno.medialabads2.AdUnitConfigManager;
import ai.brireno.medialabads2.ana.AnaBidManagerMap;
import ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

/**
 * Sets the four injected fields of a BrireNoInterstitial from the providers given at creation.
 */
@DaggerGenerated
@QualifierMetadata
public final class BrireNoInterstitial_MembersInjector implements MembersInjector<BrireNoInterstitial> {
  /**
   * Supplies the config manager; read once per injectMembers call.
   */
  public final Provider<AdUnitConfigManager> adUnitConfigManagerProvider;

  public final Provider<BrireNoInterstitialController> controllerProvider;

  public final Provider<AdActivityRegistry> adActivityRegistryProvider;

  public final Provider<AnaBidManagerMap> bidManagerMapProvider;

  public BrireNoInterstitial_MembersInjector(
      Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<BrireNoInterstitialController> controllerProvider,
      Provider<AdActivityRegistry> adActivityRegistryProvider,
      Provider<AnaBidManagerMap> bidManagerMapProvider) {
    this.adUnitConfigManagerProvider = adUnitConfigManagerProvider;
    this.controllerProvider = controllerProvider;
    this.adActivityRegistryProvider = adActivityRegistryProvider;
    this.bidManagerMapProvider = bidManagerMapProvider;
  }

  /**
   * Static factory equivalent to the constructor; it adds no checks, so a null provider surfaces
   * only when injectMembers calls get on it.
   */
  public static MembersInjector<BrireNoInterstitial> create(
      Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<BrireNoInterstitialController> controllerProvider,
      Provider<AdActivityRegistry> adActivityRegistryProvider,
      Provider<AnaBidManagerMap> bidManagerMapProvider) {
    return new BrireNoInterstitial_MembersInjector(adUnitConfigManagerProvider, controllerProvider, adActivityRegistryProvider, bidManagerMapProvider);
  }

  /**
   * Fields are assigned in declaration order: config manager, controller, activity registry, bid
   * manager map. If a provider throws, earlier fields stay written and later ones stay unset.
   */
  @Override
  public void injectMembers(BrireNoInterstitial instance) {
    injectAdUnitConfigManager(instance, adUnitConfigManagerProvider.get());
    injectController(instance, controllerProvider.get());
    injectAdActivityRegistry(instance, adActivityRegistryProvider.get());
    injectBidManagerMap(instance, bidManagerMapProvider.get());
  }

  /**
   * The annotation records the fully qualified field this helper writes; the method is a plain
   * assignment with no null check.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.BrireNoInterstitial.adUnitConfigManager")
  public static void injectAdUnitConfigManager(BrireNoInterstitial instance,
      AdUnitConfigManager adUnitConfigManager) {
    instance.adUnitConfigManager = adUnitConfigManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.BrireNoInterstitial.controller")
  public static void injectController(BrireNoInterstitial instance,
      BrireNoInterstitialController controller) {
    instance.controller = controller;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.BrireNoInterstitial.adActivityRegistry")
  public static void injectAdActivityRegistry(BrireNoInterstitial instance,
      AdActivityRegistry adActivityRegistry) {
    instance.adActivityRegistry = adActivityRegistry;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.interstitials.BrireNoInterstitial.bidManagerMap")
  public static void injectBidManagerMap(BrireNoInterstitial instance,
      AnaBidManagerMap bidManagerMap) {
    instance.bidManagerMap = bidManagerMap;
  }
}

/*
 * Fills the four injected fields of a BrireNoBaseVideoAdStream: config manager, video controller,
 * activity registry and logger. Providers are stored at construction. injectMembers calls each one
 * and passes the result to a static setter that assigns the field. The logger binding carries the
 * SdkVideoScope qualifier, so it is looked up under that qualified key.
 */
package ai.brireno.medialabads2.video;

import ai.brireno.medialabads2.AdActivityRegistry;
import ai.brireno.medialabads2.AdUnitConfigManager;
import ai.brireno.medialabads2.di.SdkVideoScope;
import ai.brireno.medialabads2.util.MLLogger;
import ai.brireno.medialabads2.video.internal.VideoAdController;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

/**
 * Records SdkVideoScope as a qualifier, which only the logger binding uses.
 */
@QualifierMetadata("ai.brireno.medialabads2.di.SdkVideoScope")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BrireNoBaseVideoAdStream_MembersInjector implements MembersInjector<BrireNoBaseVideoAdStream> {
  public final Provider<AdUnitConfigManager> adUnitConfigManagerProvider;

  public final Provider<VideoAdController> controllerProvider;

  public final Provider<AdActivityRegistry> adActivityRegistryProvider;

  public final Provider<MLLogger> loggerProvider;

  // Keeps the providers only; nothing is resolved until injectMembers runs.
  public BrireNoBaseVideoAdStream_MembersInjector(
      Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<VideoAdController> controllerProvider,
      Provider<AdActivityRegistry> adActivityRegistryProvider, Provider<MLLogger> loggerProvider) {
    this.adUnitConfigManagerProvider = adUnitConfigManagerProvider;
    this.controllerProvider = controllerProvider;
    this.adActivityRegistryProvider = adActivityRegistryProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<BrireNoBaseVideoAdStream> create(
      Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
      Provider<VideoAdController> controllerProvider,
      Provider<AdActivityRegistry> adActivityRegistryProvider, Provider<MLLogger> loggerProvider) {
    return new BrireNoBaseVideoAdStream_MembersInjector(adUnitConfigManagerProvider, controllerProvider, adActivityRegistryProvider, loggerProvider);
  }

  // Resolves in a fixed order: config manager, controller, registry, logger. If a provider throws,
  // the fields before it remain assigned and the later ones are untouched. Calling it again
  // re-reads all four providers and overwrites the fields.
  @Override
  public void injectMembers(BrireNoBaseVideoAdStream instance) {
    injectAdUnitConfigManager(instance, adUnitConfigManagerProvider.get());
    injectController(instance, controllerProvider.get());
    injectAdActivityRegistry(instance, adActivityRegistryProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.video.BrireNoBaseVideoAdStream.adUnitConfigManager")
  public static void injectAdUnitConfigManager(BrireNoBaseVideoAdStream instance,
      AdUnitConfigManager adUnitConfigManager) {
    instance.adUnitConfigManager = adUnitConfigManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.video.BrireNoBaseVideoAdStream.controller")
  public static void injectController(BrireNoBaseVideoAdStream instance,
      VideoAdController controller) {
    instance.controller = controller;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.video.BrireNoBaseVideoAdStream.adActivityRegistry")
  public static void injectAdActivityRegistry(BrireNoBaseVideoAdStream instance,
      AdActivityRegistry adActivityRegistry) {
    instance.adActivityRegistry = adActivityRegistry;
  }

  // SdkVideoScope acts as a qualifier here, so the logger comes from the SdkVideoScope-qualified
  // MLLogger binding rather than an unqualified one.
  @InjectedFieldSignature("ai.brireno.medialabads2.video.BrireNoBaseVideoAdStream.logger")
  @SdkVideoScope
  public static void injectLogger(BrireNoBaseVideoAdStream instance, MLLogger logger) {
    instance.logger = logger;
  }
}

/*
 * Creates the MLLogger used for video ads by passing a GlobalEventContainer, taken from its
 * provider, to SdkModule.provideVideoAdLogger$media_lab_ads_release. The component builds the
 * factory through create and calls get for each injection. The static method performs the same
 * module call for a container the caller already has.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.util.GlobalEventContainer;
import ai.brireno.medialabads2.util.MLLogger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The SdkVideoScope qualifier marks this MLLogger binding, so only injection points annotated with
 * it receive this logger rather than another MLLogger binding; no scope is recorded, so every get
 * makes a new one.
 */
@ScopeMetadata
@QualifierMetadata("ai.brireno.medialabads2.di.SdkVideoScope")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideVideoAdLogger$media_lab_ads_releaseFactory implements Factory<MLLogger> {
  public final SdkModule module;

  public final Provider<GlobalEventContainer> globalEventContainerProvider;

  public SdkModule_ProvideVideoAdLogger$media_lab_ads_releaseFactory(SdkModule module,
      Provider<GlobalEventContainer> globalEventContainerProvider) {
    this.module = module;
    this.globalEventContainerProvider = globalEventContainerProvider;
  }

  @Override
  public MLLogger get() {
    // The event container is resolved on each call, so loggers share one container only if that
    // binding is scoped.
    return provideVideoAdLogger$media_lab_ads_release(module, globalEventContainerProvider.get());
  }

  public static SdkModule_ProvideVideoAdLogger$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<GlobalEventContainer> globalEventContainerProvider) {
    return new SdkModule_ProvideVideoAdLogger$media_lab_ads_releaseFactory(module, globalEventContainerProvider);
  }

  public static MLLogger provideVideoAdLogger$media_lab_ads_release(SdkModule module,
      GlobalEventContainer globalEventContainer) {
    // A null logger from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideVideoAdLogger$media_lab_ads_release(globalEventContainer));
  }
}

/*
 * Supplies a BrireNoAdUnitLog that VideoModule builds around a GlobalEventContainer, as an
 * unscoped, unqualified binding. get() resolves the container provider on each call and passes the
 * result to the static method. That method calls the module and throws if it returns null.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.util.GlobalEventContainer;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VideoModule_ProvideAdLogger$media_lab_ads_releaseFactory implements Factory<BrireNoAdUnitLog> {
  public final VideoModule module;

  // This is held as a Provider rather than a container, so the container is looked up only when a
  // logger is requested, and afresh on every request.
  public final Provider<GlobalEventContainer> containerProvider;

  public VideoModule_ProvideAdLogger$media_lab_ads_releaseFactory(VideoModule module,
      Provider<GlobalEventContainer> containerProvider) {
    this.module = module;
    this.containerProvider = containerProvider;
  }

  @Override
  public BrireNoAdUnitLog get() {
    return provideAdLogger$media_lab_ads_release(module, containerProvider.get());
  }

  public static VideoModule_ProvideAdLogger$media_lab_ads_releaseFactory create(VideoModule module,
      Provider<GlobalEventContainer> containerProvider) {
    return new VideoModule_ProvideAdLogger$media_lab_ads_releaseFactory(module, containerProvider);
  }

  public static BrireNoAdUnitLog provideAdLogger$media_lab_ads_release(VideoModule instance,
      GlobalEventContainer container) {
    return Preconditions.checkNotNullFromProvides(instance.provideAdLogger$media_lab_ads_release(container));
  }
}

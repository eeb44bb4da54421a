/*
 * Supplies a BrireNoAdUnitLog to the Dagger graph by drawing a GlobalEventContainer from
 * containerProvider and passing it to BannerModule's provideAdLogger method. Each get() fetches
 * the container again and calls the module again, because this class keeps no cached result.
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
public final class BannerModule_ProvideAdLogger$media_lab_ads_releaseFactory implements Factory<BrireNoAdUnitLog> {
  public final BannerModule module;

  // The container is held as a Provider and is only fetched inside get(), so building this factory
  // does not create a container.
  public final Provider<GlobalEventContainer> containerProvider;

  public BannerModule_ProvideAdLogger$media_lab_ads_releaseFactory(BannerModule module,
      Provider<GlobalEventContainer> containerProvider) {
    this.module = module;
    this.containerProvider = containerProvider;
  }

  @Override
  public BrireNoAdUnitLog get() {
    return provideAdLogger$media_lab_ads_release(module, containerProvider.get());
  }

  public static BannerModule_ProvideAdLogger$media_lab_ads_releaseFactory create(BannerModule module,
      Provider<GlobalEventContainer> containerProvider) {
    return new BannerModule_ProvideAdLogger$media_lab_ads_releaseFactory(module, containerProvider);
  }

  public static BrireNoAdUnitLog provideAdLogger$media_lab_ads_release(BannerModule instance,
      GlobalEventContainer container) {
    // If the module returns null, this throws a NullPointerException, so a null logger never
    // enters the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideAdLogger$media_lab_ads_release(container));
  }
}

package ai.brireno.medialabads2;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.storage.EnvelopeRepository;
import ai.brireno.medialabads2.util.GlobalEventContainer;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava",
        "cast"
})
public final class SelmeMexManager_Factory implements Factory<SelmeMexManager> {
  // Each dependency is held as a Provider and resolved only inside get(), so the binding graph
  // decides whether a new or shared object comes back on each call.
  public final Provider<SelmeMexHelper> helperProvider;

  public final Provider<EnvelopeRepository> repositoryProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<GlobalEventContainer> containerProvider;

  public SelmeMexManager_Factory(Provider<SelmeMexHelper> helperProvider,
      Provider<EnvelopeRepository> repositoryProvider, Provider<Analytics> analyticsProvider,
      Provider<GlobalEventContainer> containerProvider) {
    this.helperProvider = helperProvider;
    this.repositoryProvider = repositoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.containerProvider = containerProvider;
  }

  @Override
  public SelmeMexManager get() {
    // All four providers are queried on every get(), in constructor-parameter order, so each call
    // yields a new SelmeMexManager built from whatever those providers return at that moment.
    return newInstance(helperProvider.get(), repositoryProvider.get(), analyticsProvider.get(), containerProvider.get());
  }

  public static SelmeMexManager_Factory create(Provider<SelmeMexHelper> helperProvider,
      Provider<EnvelopeRepository> repositoryProvider, Provider<Analytics> analyticsProvider,
      Provider<GlobalEventContainer> containerProvider) {
    return new SelmeMexManager_Factory(helperProvider, repositoryProvider, analyticsProvider, containerProvider);
  }

  // Static entry point that bypasses the providers; callers supply already-built dependencies in
  // the same order the SelmeMexManager constructor expects.
  public static SelmeMexManager newInstance(SelmeMexHelper helper,
      EnvelopeRepository repository, Analytics analytics, GlobalEventContainer container) {
    return new SelmeMexManager(helper, repository, analytics, container);
  }
}

/*
 * Supplies a @Named-qualified String from BannerModule's component-id method and rejects null. The
 * qualifier keeps this String apart from any other String binding in the graph. get() and the
 * static method share one path, and nothing is stored between calls.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BannerModule_ProvideComponentId$media_lab_ads_releaseFactory implements Factory<String> {
  public final BannerModule module;

  public BannerModule_ProvideComponentId$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideComponentId$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideComponentId$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideComponentId$media_lab_ads_releaseFactory(module);
  }

  public static String provideComponentId$media_lab_ads_release(BannerModule instance) {
    // Only null is rejected; an empty string passes this check unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideComponentId$media_lab_ads_release());
  }
}

/*
 * Supplies a Map of String keys to String values, read by name as custom targeting, to the Dagger
 * graph from BannerModule's provideCustomTargeting method.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.Map;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BannerModule_ProvideCustomTargeting$media_lab_ads_releaseFactory implements Factory<Map<String, String>> {
  // The single source of the map; it is called again on every get().
  public final BannerModule module;

  public BannerModule_ProvideCustomTargeting$media_lab_ads_releaseFactory(BannerModule module) {
    this.module = module;
  }

  @Override
  public Map<String, String> get() {
    // The module's map is passed through as is, without a copy, so changes made through one
    // reference show wherever the module's returned map is shared.
    return provideCustomTargeting$media_lab_ads_release(module);
  }

  public static BannerModule_ProvideCustomTargeting$media_lab_ads_releaseFactory create(
      BannerModule module) {
    return new BannerModule_ProvideCustomTargeting$media_lab_ads_releaseFactory(module);
  }

  public static Map<String, String> provideCustomTargeting$media_lab_ads_release(
      BannerModule instance) {
    // Only a null map is rejected. An empty map passes the not-null check and is injected
    // unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideCustomTargeting$media_lab_ads_release());
  }
}

/*
 * Supplies a Map<String, String> from InterstitialModule. get() hands the stored module to a
 * static method that calls the module and rejects null. No caching happens here, so the module
 * method runs on each get(). Whether different callers see the same map object is up to the
 * module.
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
public final class InterstitialModule_ProvideCustomTargeting$media_lab_ads_releaseFactory implements Factory<Map<String, String>> {
  public final InterstitialModule module;

  public InterstitialModule_ProvideCustomTargeting$media_lab_ads_releaseFactory(
      InterstitialModule module) {
    this.module = module;
  }

  @Override
  public Map<String, String> get() {
    return provideCustomTargeting$media_lab_ads_release(module);
  }

  public static InterstitialModule_ProvideCustomTargeting$media_lab_ads_releaseFactory create(
      InterstitialModule module) {
    return new InterstitialModule_ProvideCustomTargeting$media_lab_ads_releaseFactory(module);
  }

  public static Map<String, String> provideCustomTargeting$media_lab_ads_release(
      InterstitialModule instance) {
    // An empty map passes; only null is rejected, with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideCustomTargeting$media_lab_ads_release());
  }
}

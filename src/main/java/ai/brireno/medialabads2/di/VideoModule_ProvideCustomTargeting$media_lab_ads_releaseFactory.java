/*
 * Supplies a Map<String, String> from VideoModule's no-argument method as an unscoped, unqualified
 * binding. get() routes through the static method, which calls the module on each request and
 * throws if it returns null. An empty map passes that check.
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
    "rawtypes"
})
public final class VideoModule_ProvideCustomTargeting$media_lab_ads_releaseFactory implements Factory<Map<String, String>> {
  public final VideoModule module;

  public VideoModule_ProvideCustomTargeting$media_lab_ads_releaseFactory(VideoModule module) {
    this.module = module;
  }

  @Override
  public Map<String, String> get() {
    return provideCustomTargeting$media_lab_ads_release(module);
  }

  public static VideoModule_ProvideCustomTargeting$media_lab_ads_releaseFactory create(
      VideoModule module) {
    return new VideoModule_ProvideCustomTargeting$media_lab_ads_releaseFactory(module);
  }

  public static Map<String, String> provideCustomTargeting$media_lab_ads_release(VideoModule instance) {
    // The map is returned exactly as the module gives it; this factory neither copies nor wraps
    // it.
    return Preconditions.checkNotNullFromProvides(instance.provideCustomTargeting$media_lab_ads_release());
  }
}

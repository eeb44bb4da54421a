/*
 * Supplies ContentUrls from SdkModule with no other inputs: get() hands the stored module to the
 * static method, which calls the module and rejects null. The binding is marked Singleton, but
 * nothing here caches, so reuse depends on whatever wraps this factory.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.data.ContentUrls;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SdkModule_ProvideContentUrls$media_lab_ads_releaseFactory implements Factory<ContentUrls> {
  public final SdkModule module;

  public SdkModule_ProvideContentUrls$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public ContentUrls get() {
    return provideContentUrls$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideContentUrls$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideContentUrls$media_lab_ads_releaseFactory(module);
  }

  public static ContentUrls provideContentUrls$media_lab_ads_release(SdkModule instance) {
    // The null check runs on both paths, through get() and through direct calls to this static
    // method.
    return Preconditions.checkNotNullFromProvides(instance.provideContentUrls$media_lab_ads_release());
  }
}

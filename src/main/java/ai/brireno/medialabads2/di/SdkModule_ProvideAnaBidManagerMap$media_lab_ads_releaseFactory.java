/*
 * Supplies the AnaBidManagerMap from SdkModule. get() sends the stored module through the static
 * method, which calls the module's provider method and rejects null. The binding is marked
 * Singleton, but this factory calls the module on every get(), so a shared map depends on caching
 * outside this class.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.ana.AnaBidManagerMap;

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
public final class SdkModule_ProvideAnaBidManagerMap$media_lab_ads_releaseFactory implements Factory<AnaBidManagerMap> {
  public final SdkModule module;

  public SdkModule_ProvideAnaBidManagerMap$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public AnaBidManagerMap get() {
    return provideAnaBidManagerMap$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideAnaBidManagerMap$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideAnaBidManagerMap$media_lab_ads_releaseFactory(module);
  }

  public static AnaBidManagerMap provideAnaBidManagerMap$media_lab_ads_release(SdkModule instance) {
    // A null return from the module becomes a NullPointerException here, not a null map further
    // down.
    return Preconditions.checkNotNullFromProvides(instance.provideAnaBidManagerMap$media_lab_ads_release());
  }
}

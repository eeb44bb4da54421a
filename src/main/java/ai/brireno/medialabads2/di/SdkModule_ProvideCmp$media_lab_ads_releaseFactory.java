/*
 * Supplies the Cmp instance from SdkModule. get() forwards the stored module to the static method,
 * which calls the module and throws a NullPointerException on a null result. The Singleton scope
 * is recorded as metadata only, and this class repeats the module call on each get().
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.cmp.Cmp;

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
public final class SdkModule_ProvideCmp$media_lab_ads_releaseFactory implements Factory<Cmp> {
  public final SdkModule module;

  public SdkModule_ProvideCmp$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public Cmp get() {
    return provideCmp$media_lab_ads_release(module);
  }

  // create() gives the same result as the constructor and is the static way to build the factory.
  public static SdkModule_ProvideCmp$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideCmp$media_lab_ads_releaseFactory(module);
  }

  public static Cmp provideCmp$media_lab_ads_release(SdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCmp$media_lab_ads_release());
  }
}

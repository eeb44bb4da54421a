/*
 * Supplies a String app id from SdkModule under a @Named qualifier: get() forwards the stored
 * module to the static method, which calls the module and rejects a null value.
 */
package ai.brireno.medialabads2.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SdkModule_ProvideAppId$media_lab_ads_releaseFactory implements Factory<String> {
  public final SdkModule module;

  public SdkModule_ProvideAppId$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideAppId$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideAppId$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideAppId$media_lab_ads_releaseFactory(module);
  }

  public static String provideAppId$media_lab_ads_release(SdkModule instance) {
    // An absent id shows up here as a NullPointerException when the value is first requested.
    return Preconditions.checkNotNullFromProvides(instance.provideAppId$media_lab_ads_release());
  }
}

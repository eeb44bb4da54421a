/*
 * Exposes the process LifecycleOwner to the graph by asking SdkModule for it with no other
 * dependencies. get and the static method both end in the same null-checked module call.
 */
package ai.brireno.medialabads2.di;

import androidx.lifecycle.LifecycleOwner;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Recorded as Singleton, yet this class caches nothing; repeated get calls each reach the module
 * method.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideProcessLifecycleOwner$media_lab_ads_releaseFactory implements Factory<LifecycleOwner> {
  public final SdkModule module;

  public SdkModule_ProvideProcessLifecycleOwner$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public LifecycleOwner get() {
    return provideProcessLifecycleOwner$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideProcessLifecycleOwner$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideProcessLifecycleOwner$media_lab_ads_releaseFactory(module);
  }

  public static LifecycleOwner provideProcessLifecycleOwner$media_lab_ads_release(
      SdkModule module) {
    // Throws NullPointerException if the module returns null for the owner.
    return Preconditions.checkNotNullFromProvides(module.provideProcessLifecycleOwner$media_lab_ads_release());
  }
}

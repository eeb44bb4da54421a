/*
 * Builds a Play Integrity IntegrityManager under a @Named qualifier from a Context passed to
 * SdkModule. The Context comes from a Provider that is read inside get(), so every call fetches
 * the Context and then asks the module for a manager. No scope is recorded and nothing is kept.
 */
package ai.brireno.medialabads2.di;

import android.content.Context;

import com.google.android.play.core.integrity.IntegrityManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SdkModule_ProvideIntegrityApiManager$media_lab_ads_releaseFactory implements Factory<IntegrityManager> {
  public final SdkModule module;

  /**
   * Read only in get(), not at construction.
   */
  public final Provider<Context> contextProvider;

  public SdkModule_ProvideIntegrityApiManager$media_lab_ads_releaseFactory(
      SdkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IntegrityManager get() {
    return provideIntegrityApiManager$media_lab_ads_release(
        module, contextProvider.get());
  }

  public static SdkModule_ProvideIntegrityApiManager$media_lab_ads_releaseFactory create(
      SdkModule module, Provider<Context> contextProvider) {
    return new SdkModule_ProvideIntegrityApiManager$media_lab_ads_releaseFactory(
        module, contextProvider);
  }

  public static IntegrityManager provideIntegrityApiManager$media_lab_ads_release(SdkModule module, Context context) {
    // The module's result is checked for null before it is returned to the injection site.
    return Preconditions.checkNotNullFromProvides(module.provideIntegrityApiManager$media_lab_ads_release(context));
  }
}

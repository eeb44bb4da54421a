/*
 * Supplies SharedPreferences from SdkModule to Dagger, with no scope or qualifier recorded in its
 * metadata; get() forwards to the static helper, which invokes the module and rejects a null
 * result.
 */
package ai.brireno.medialabanalytics.di;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideSharedPreferences$media_lab_analytics_releaseFactory implements Factory<SharedPreferences> {
  public final SdkModule module;

  public SdkModule_ProvideSharedPreferences$media_lab_analytics_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences$media_lab_analytics_release(module);
  }

  public static SdkModule_ProvideSharedPreferences$media_lab_analytics_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvideSharedPreferences$media_lab_analytics_releaseFactory(module);
  }

  /**
   * Being static, it can be called with just a module instance, without a factory object; a null
   * result from the module throws NullPointerException.
   */
  public static SharedPreferences provideSharedPreferences$media_lab_analytics_release(
      SdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreferences$media_lab_analytics_release());
  }
}

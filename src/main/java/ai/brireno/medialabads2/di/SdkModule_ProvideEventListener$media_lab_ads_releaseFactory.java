/*
 * Supplies an optional EventListener from SdkModule. The module's result is passed through with no
 * null check, so get() may return null.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.EventListener;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import org.jetbrains.annotations.Nullable;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideEventListener$media_lab_ads_releaseFactory implements Factory<EventListener> {
  public final SdkModule module;

  public SdkModule_ProvideEventListener$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public EventListener get() {
    return provideEventListener$media_lab_ads_release(module);
  }

  public static SdkModule_ProvideEventListener$media_lab_ads_releaseFactory create(SdkModule module) {
    return new SdkModule_ProvideEventListener$media_lab_ads_releaseFactory(module);
  }

  @Nullable
  public static EventListener provideEventListener$media_lab_ads_release(SdkModule module) {
    // The result is returned as is, with no Preconditions check around this call.
    return module.provideEventListener$media_lab_ads_release();
  }
}

/*
 * Supplies EventTracker by asking CmpModule and rejecting null. The component calls the static
 * helper directly, without caching, when injecting ConsentManager, ConsentWebViewLoader and
 * CmpJSBridge, so each of those injections makes its own module call.
 */
package ai.brireno.medialabcmp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import sh.whisper.eventtracker.EventTracker;

public final class CmpModule_ProvideEventTracker$media_lab_cmp_releaseFactory implements Factory<EventTracker> {
  private final CmpModule module;

  public CmpModule_ProvideEventTracker$media_lab_cmp_releaseFactory(CmpModule module) {
    this.module = module;
  }

  @Override
  public EventTracker get() {
    return provideEventTracker$media_lab_cmp_release(module);
  }

  public static CmpModule_ProvideEventTracker$media_lab_cmp_releaseFactory create(
      CmpModule module) {
    return new CmpModule_ProvideEventTracker$media_lab_cmp_releaseFactory(module);
  }

  /**
   * Throws NullPointerException with the message below when the module returns null.
   */
  public static EventTracker provideEventTracker$media_lab_cmp_release(CmpModule instance) {
    return Preconditions.checkNotNull(
        instance.provideEventTracker$media_lab_cmp_release(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

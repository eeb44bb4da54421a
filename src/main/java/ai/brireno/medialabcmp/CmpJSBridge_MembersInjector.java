/*
 * Fills the eventTracker field of an already constructed CmpJSBridge from a provider.
 * injectMembers fetches a tracker and hands it to the static injectEventTracker, which a component
 * may also call directly with a tracker it already holds. Until one of them runs, the field keeps
 * whatever value the bridge had before.
 */
package ai.brireno.medialabcmp;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

import sh.whisper.eventtracker.EventTracker;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CmpJSBridge_MembersInjector implements MembersInjector<CmpJSBridge> {
  private final Provider<EventTracker> eventTrackerProvider;

  public CmpJSBridge_MembersInjector(Provider<EventTracker> eventTrackerProvider) {
    this.eventTrackerProvider = eventTrackerProvider;
  }

  public static MembersInjector<CmpJSBridge> create(Provider<EventTracker> eventTrackerProvider) {
    return new CmpJSBridge_MembersInjector(eventTrackerProvider);
  }

  @Override
  public final void injectMembers(CmpJSBridge instance) {
    injectEventTracker(instance, eventTrackerProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.CmpJSBridge.eventTracker")
  public static void injectEventTracker(CmpJSBridge instance, EventTracker eventTracker) {
    // Direct assignment works only because the field is not private and this class shares the
    // bridge's package.
    instance.eventTracker = eventTracker;
  }
}

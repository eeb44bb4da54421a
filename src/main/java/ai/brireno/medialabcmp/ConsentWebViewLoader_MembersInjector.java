/*
 * Sets the eventTracker field on an existing ConsentWebViewLoader. ConsentActivity and
 * ConsentManager also receive a loader through their own injectors, but those only set their
 * reference to the loader. This tracker field belongs to the loader itself and is filled only
 * here.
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
public final class ConsentWebViewLoader_MembersInjector implements MembersInjector<ConsentWebViewLoader> {
  private final Provider<EventTracker> eventTrackerProvider;

  public ConsentWebViewLoader_MembersInjector(Provider<EventTracker> eventTrackerProvider) {
    this.eventTrackerProvider = eventTrackerProvider;
  }

  public static MembersInjector<ConsentWebViewLoader> create(
      Provider<EventTracker> eventTrackerProvider) {
    return new ConsentWebViewLoader_MembersInjector(eventTrackerProvider);
  }

  @Override
  public final void injectMembers(ConsentWebViewLoader instance) {
    injectEventTracker(instance, eventTrackerProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.ConsentWebViewLoader.eventTracker")
  public static void injectEventTracker(ConsentWebViewLoader instance,
      EventTracker eventTracker) {
    // Each injectMembers call fetches a tracker and overwrites the field, and a null is stored
    // without complaint.
    instance.eventTracker = eventTracker;
  }
}

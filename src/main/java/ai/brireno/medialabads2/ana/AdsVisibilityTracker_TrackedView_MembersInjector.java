/*
 * Sets the friendlyObstructions field of an AdsVisibilityTracker.TrackedView from a stored
 * Provider. injectMembers calls get once and passes the set to injectFriendlyObstructions, which
 * assigns it by reference. Every TrackedView that receives the same set instance therefore sees
 * the same obstructions.
 */
package ai.brireno.medialabads2.ana;

import ai.brireno.medialabads2.collections.ObservableWeakSet;

import android.view.View;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class AdsVisibilityTracker_TrackedView_MembersInjector implements MembersInjector<AdsVisibilityTracker.TrackedView> {
  public final Provider<ObservableWeakSet<View>> friendlyObstructionsProvider;

  public AdsVisibilityTracker_TrackedView_MembersInjector(
      Provider<ObservableWeakSet<View>> friendlyObstructionsProvider) {
    this.friendlyObstructionsProvider = friendlyObstructionsProvider;
  }

  public static MembersInjector<AdsVisibilityTracker.TrackedView> create(
      Provider<ObservableWeakSet<View>> friendlyObstructionsProvider) {
    return new AdsVisibilityTracker_TrackedView_MembersInjector(friendlyObstructionsProvider);
  }

  @Override
  public void injectMembers(AdsVisibilityTracker.TrackedView instance) {
    injectFriendlyObstructions(instance, friendlyObstructionsProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AdsVisibilityTracker.TrackedView.friendlyObstructions")
  public static void injectFriendlyObstructions(AdsVisibilityTracker.TrackedView instance,
      ObservableWeakSet<View> friendlyObstructions) {
    // Only the reference is stored; later changes to the set are seen through this field.
    instance.friendlyObstructions = friendlyObstructions;
  }
}

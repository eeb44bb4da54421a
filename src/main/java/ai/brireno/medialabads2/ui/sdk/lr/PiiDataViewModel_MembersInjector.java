/*
 * Sets the user field of a PiiDataViewModel from a User provider. injectMembers fetches the value
 * and passes it to the static setter.
 */
package ai.brireno.medialabads2.ui.sdk.lr;

import ai.brireno.medialabads2.data.User;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PiiDataViewModel_MembersInjector implements MembersInjector<PiiDataViewModel> {
  public final Provider<User> userProvider;

  public PiiDataViewModel_MembersInjector(Provider<User> userProvider) {
    this.userProvider = userProvider;
  }

  public static MembersInjector<PiiDataViewModel> create(Provider<User> userProvider) {
    return new PiiDataViewModel_MembersInjector(userProvider);
  }

  @Override
  public void injectMembers(PiiDataViewModel instance) {
    injectUser(instance, userProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ui.sdk.lr.PiiDataViewModel.user")
  public static void injectUser(PiiDataViewModel instance, User user) {
    instance.user = user;
  }
}

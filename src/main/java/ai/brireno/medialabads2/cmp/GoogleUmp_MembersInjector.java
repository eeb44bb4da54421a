/*
 * Fills the tcfData and user fields of a GoogleUmp from two providers, fetching a value from each
 * whenever injectMembers runs.
 */
package ai.brireno.medialabads2.cmp;

import ai.brireno.medialabads2.data.User;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

/**
 * The qualifier list is empty, so each injected value is selected by its type alone.
 */
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GoogleUmp_MembersInjector implements MembersInjector<GoogleUmp> {
  public final Provider<TcfData> tcfDataProvider;

  public final Provider<User> userProvider;

  public GoogleUmp_MembersInjector(Provider<TcfData> tcfDataProvider, Provider<User> userProvider) {
    this.tcfDataProvider = tcfDataProvider;
    this.userProvider = userProvider;
  }

  public static MembersInjector<GoogleUmp> create(Provider<TcfData> tcfDataProvider,
      Provider<User> userProvider) {
    return new GoogleUmp_MembersInjector(tcfDataProvider, userProvider);
  }

  // Sets tcfData before user; if the tcfData provider throws, user is not touched.
  @Override
  public void injectMembers(GoogleUmp instance) {
    injectTcfData(instance, tcfDataProvider.get());
    injectUser(instance, userProvider.get());
  }

  // Both setters write the fields directly, so those fields must be visible within this package.
  @InjectedFieldSignature("ai.brireno.medialabads2.cmp.GoogleUmp.tcfData")
  public static void injectTcfData(GoogleUmp instance, TcfData tcfData) {
    instance.tcfData = tcfData;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.cmp.GoogleUmp.user")
  public static void injectUser(GoogleUmp instance, User user) {
    instance.user = user;
  }
}

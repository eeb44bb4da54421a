/*
 * Sets the consentWebViewLoader field on an existing ConsentActivity. Android creates activities
 * itself, so the loader arrives after construction, through injectMembers or the static
 * injectConsentWebViewLoader. Code in the activity that reads the field before either call sees
 * the value it held before injection. Each injectMembers call pulls a loader from the provider
 * anew.
 */
package ai.brireno.medialabcmp;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConsentActivity_MembersInjector implements MembersInjector<ConsentActivity> {
  private final Provider<ConsentWebViewLoader> consentWebViewLoaderProvider;

  public ConsentActivity_MembersInjector(
      Provider<ConsentWebViewLoader> consentWebViewLoaderProvider) {
    this.consentWebViewLoaderProvider = consentWebViewLoaderProvider;
  }

  public static MembersInjector<ConsentActivity> create(
      Provider<ConsentWebViewLoader> consentWebViewLoaderProvider) {
    return new ConsentActivity_MembersInjector(consentWebViewLoaderProvider);
  }

  @Override
  public final void injectMembers(ConsentActivity instance) {
    injectConsentWebViewLoader(instance, consentWebViewLoaderProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabcmp.ConsentActivity.consentWebViewLoader")
  public static void injectConsentWebViewLoader(ConsentActivity instance,
      ConsentWebViewLoader consentWebViewLoader) {
    instance.consentWebViewLoader = consentWebViewLoader;
  }
}

/*
 * Sets the datametrical field of a BrireNoAnalytics from a Datametrical provider;
 * DaggerSdkComponent calls the static injectDatametrical directly instead of building this
 * injector.
 */
package ai.brireno.medialabanalytics;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava"
})
public final class BrireNoAnalytics_MembersInjector implements MembersInjector<BrireNoAnalytics> {
  public final Provider<Datametrical> datametricalProvider;

  public BrireNoAnalytics_MembersInjector(Provider<Datametrical> datametricalProvider) {
    this.datametricalProvider = datametricalProvider;
  }

  public static MembersInjector<BrireNoAnalytics> create(
      Provider<Datametrical> datametricalProvider) {
    return new BrireNoAnalytics_MembersInjector(datametricalProvider);
  }

  @Override
  public void injectMembers(BrireNoAnalytics instance) {
    // One provider call per injection, and the value is written without a null check.
    injectDatametrical(instance, datametricalProvider.get());
  }

  @InjectedFieldSignature("ai.brireno.medialabanalytics.BrireNoAnalytics.datametrical")
  public static void injectDatametrical(BrireNoAnalytics instance, Datametrical datametrical) {
    // Direct write, so the field must be reachable from this package; an earlier value is
    // replaced.
    instance.datametrical = datametrical;
  }
}

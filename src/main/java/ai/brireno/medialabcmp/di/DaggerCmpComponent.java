/*
 * Builds the object graph for the consent library from one CmpModule and fills the injected fields
 * of ConsentManager, ConsentActivity, ConsentWebViewLoader and CmpJSBridge. Storage, API service
 * and web view loader come from DoubleCheck providers made in the constructor, so each is created
 * once per component and shared; the other dependencies are fetched from the module on every
 * injection. Callers must build through Builder with a module, then call inject on each object
 * before it uses its fields.
 */
package ai.brireno.medialabcmp.di;

import ai.brireno.medialabcmp.CmpJSBridge;
import ai.brireno.medialabcmp.CmpJSBridge_MembersInjector;
import ai.brireno.medialabcmp.ConsentActivity;
import ai.brireno.medialabcmp.ConsentActivity_MembersInjector;
import ai.brireno.medialabcmp.ConsentManager;
import ai.brireno.medialabcmp.ConsentManager_MembersInjector;
import ai.brireno.medialabcmp.ConsentStorage;
import ai.brireno.medialabcmp.ConsentWebViewLoader;
import ai.brireno.medialabcmp.ConsentWebViewLoader_MembersInjector;
import ai.brireno.medialabcmp.network.ApiService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerCmpComponent implements CmpComponent {
  private final CmpModule module;

  /**
   * These three providers are lazy: the module method runs on the first get(), not when the
   * component is built.
   */
  private Provider<ConsentStorage> consentStorageProvider;

  private Provider<ApiService> apiServiceProvider;

  private Provider<ConsentWebViewLoader> consentWebViewLoaderProvider;

  private DaggerCmpComponent(CmpModule module) {
    this.module = module;

    // DoubleCheck caches the first result and synchronizes the first call, so concurrent first
    // requests still yield one instance per component.
    consentStorageProvider = DoubleCheck.provider(CmpModule_ProvideConsentStorage$media_lab_cmp_releaseFactory.create(module));
    apiServiceProvider = DoubleCheck.provider(CmpModule_ProvideApiService$media_lab_cmp_releaseFactory.create(module));
    consentWebViewLoaderProvider = DoubleCheck.provider(CmpModule_ProvideConsentWebViewLoader$media_lab_cmp_releaseFactory.create(module));
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(ConsentManager consentManager) {
    injectConsentManager(consentManager);
  }

  /**
   * Fields are set in this order; if a module method returns null, the NullPointerException stops
   * injection midway with earlier fields already set. Context, tracker, parser and both callbacks
   * are requested fresh on every call.
   */
  private ConsentManager injectConsentManager(ConsentManager instance) {
    ConsentManager_MembersInjector.injectContext(instance, CmpModule_ProvideContext$media_lab_cmp_releaseFactory.provideContext$media_lab_cmp_release(module));
    ConsentManager_MembersInjector.injectEventTracker(instance, CmpModule_ProvideEventTracker$media_lab_cmp_releaseFactory.provideEventTracker$media_lab_cmp_release(module));
    ConsentManager_MembersInjector.injectConsentStorage(instance, consentStorageProvider.get());
    ConsentManager_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    ConsentManager_MembersInjector.injectConsentWebViewLoader(instance, consentWebViewLoaderProvider.get());
    ConsentManager_MembersInjector.injectConsentStringParser(instance, CmpModule_ProvideConsentStringParser$media_lab_cmp_releaseFactory.provideConsentStringParser$media_lab_cmp_release(module));
    ConsentManager_MembersInjector.injectConsentFetchCallback(instance, CmpModule_ProvideConsentFetchCallback$media_lab_cmp_releaseFactory.provideConsentFetchCallback$media_lab_cmp_release(module));
    ConsentManager_MembersInjector.injectConsentSetCallback(instance, CmpModule_ProvideConsentSetCallback$media_lab_cmp_releaseFactory.provideConsentSetCallback$media_lab_cmp_release(module));
    return instance;
  }

  @Override
  public void inject(ConsentActivity consentActivity) {
    injectConsentActivity(consentActivity);
  }

  private ConsentActivity injectConsentActivity(ConsentActivity instance) {
    // Uses the same cached loader that ConsentManager receives, so both work on one instance.
    ConsentActivity_MembersInjector.injectConsentWebViewLoader(instance, consentWebViewLoaderProvider.get());
    return instance;
  }

  @Override
  public void inject(ConsentWebViewLoader consentWebViewLoader) {
    injectConsentWebViewLoader(consentWebViewLoader);
  }

  @Override
  public void inject(CmpJSBridge cmpJSBridge) {
    injectCmpJSBridge(cmpJSBridge);
  }

  /**
   * Loaders handed out by the provider do not pass through here on their way to ConsentManager or
   * ConsentActivity; only a loader passed to inject(ConsentWebViewLoader) gets its tracker set.
   */
  private ConsentWebViewLoader injectConsentWebViewLoader(ConsentWebViewLoader instance) {
    ConsentWebViewLoader_MembersInjector.injectEventTracker(instance, CmpModule_ProvideEventTracker$media_lab_cmp_releaseFactory.provideEventTracker$media_lab_cmp_release(module));
    return instance;
  }

  private CmpJSBridge injectCmpJSBridge(CmpJSBridge instance) {
    CmpJSBridge_MembersInjector.injectEventTracker(instance, CmpModule_ProvideEventTracker$media_lab_cmp_releaseFactory.provideEventTracker$media_lab_cmp_release(module));
    return instance;
  }

  public static final class Builder {
    private CmpModule module;

    private Builder() {
    }

    public Builder cmpModule(CmpModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * Throws IllegalStateException when cmpModule was never called, since there is no default
     * module.
     */
    public CmpComponent build() {
      Preconditions.checkBuilderRequirement(module, CmpModule.class);
      return new DaggerCmpComponent(module);
    }
  }
}

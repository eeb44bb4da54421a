/*
 * Supplies the EnvelopeRepository from SdkModule and rejects null. The scope metadata marks the
 * binding as javax.inject.Singleton, yet this factory stores nothing and calls the module on every
 * get(). A single shared repository per component therefore depends on the component wrapping this
 * factory in its own caching provider.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.storage.EnvelopeRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SdkModule_ProvidesEnvelopeRepository$media_lab_ads_releaseFactory implements Factory<EnvelopeRepository> {
  public final SdkModule module;

  public SdkModule_ProvidesEnvelopeRepository$media_lab_ads_releaseFactory(SdkModule module) {
    this.module = module;
  }

  @Override
  public EnvelopeRepository get() {
    return providesEnvelopeRepository$media_lab_ads_release(module);
  }

  public static SdkModule_ProvidesEnvelopeRepository$media_lab_ads_releaseFactory create(
      SdkModule module) {
    return new SdkModule_ProvidesEnvelopeRepository$media_lab_ads_releaseFactory(module);
  }

  public static EnvelopeRepository providesEnvelopeRepository$media_lab_ads_release(
      SdkModule instance) {
    // Calling this static method directly bypasses any caching at component level, so it can yield
    // a new repository each time if the module builds one.
    return Preconditions.checkNotNullFromProvides(instance.providesEnvelopeRepository$media_lab_ads_release());
  }
}

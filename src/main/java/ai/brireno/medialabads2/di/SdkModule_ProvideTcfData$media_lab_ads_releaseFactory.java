/*
 * Produces TcfData by handing a Context, fetched from its provider, to
 * SdkModule.provideTcfData$media_lab_ads_release. The component obtains the factory through create
 * and calls get on demand. The static method runs the same call for a Context the caller already
 * holds.
 */
package ai.brireno.medialabads2.di;

import ai.brireno.medialabads2.cmp.TcfData;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Singleton and Named are recorded as metadata only; because nothing is cached here, a single
 * TcfData per graph depends on the component.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SdkModule_ProvideTcfData$media_lab_ads_releaseFactory implements Factory<TcfData> {
  public final SdkModule module;

  public final Provider<Context> contextProvider;

  public SdkModule_ProvideTcfData$media_lab_ads_releaseFactory(SdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TcfData get() {
    // Context is resolved at each call, not fixed when the factory is created.
    return provideTcfData$media_lab_ads_release(module, contextProvider.get());
  }

  public static SdkModule_ProvideTcfData$media_lab_ads_releaseFactory create(SdkModule module,
      Provider<Context> contextProvider) {
    return new SdkModule_ProvideTcfData$media_lab_ads_releaseFactory(module, contextProvider);
  }

  public static TcfData provideTcfData$media_lab_ads_release(SdkModule module, Context context) {
    // A null TcfData from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideTcfData$media_lab_ads_release(context));
  }
}

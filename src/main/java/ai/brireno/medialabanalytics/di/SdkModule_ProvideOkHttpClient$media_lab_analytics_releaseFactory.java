/*
 * Builds an OkHttpClient for Dagger from an SdkModule, a Context and a Logger. get() pulls a
 * Context and a Logger from their providers on every call and passes them with the module to the
 * static helper, which calls the module's provider method and rejects a null client.
 */
package ai.brireno.medialabanalytics.di;

import ai.brireno.medialabanalytics.Logger;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SdkModule_ProvideOkHttpClient$media_lab_analytics_releaseFactory implements Factory<OkHttpClient> {
  public final SdkModule module;

  public final Provider<Context> contextProvider;

  public final Provider<Logger> loggerProvider;

  public SdkModule_ProvideOkHttpClient$media_lab_analytics_releaseFactory(SdkModule module,
      Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both providers are resolved before the module is called; if either throws, no client is
    // built.
    return provideOkHttpClient$media_lab_analytics_release(module, contextProvider.get(), loggerProvider.get());
  }

  public static SdkModule_ProvideOkHttpClient$media_lab_analytics_releaseFactory create(
      SdkModule module, Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    return new SdkModule_ProvideOkHttpClient$media_lab_analytics_releaseFactory(module, contextProvider, loggerProvider);
  }

  public static OkHttpClient provideOkHttpClient$media_lab_analytics_release(SdkModule instance,
      Context context, Logger logger) {
    // A null return from the module throws NullPointerException here instead of reaching the
    // dependency graph.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient$media_lab_analytics_release(context, logger));
  }
}

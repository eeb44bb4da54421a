/*
 * Wires the analytics SDK's object graph from one SdkModule and injects a Datametrical into
 * BrireNoAnalytics objects. The Builder takes the module, build() rejects a missing one, and the
 * constructor runs initialize. initialize turns each module method into a provider and wraps the
 * shared ones in DoubleCheck, so each of those is created once and then reused. Providers are
 * built in dependency order, so each provider exists before a later one captures it.
 */
package ai.brireno.medialabanalytics.di;

import ai.brireno.medialabanalytics.AnalyticsApi;
import ai.brireno.medialabanalytics.CurrentTime;
import ai.brireno.medialabanalytics.Datametrical;
import ai.brireno.medialabanalytics.ElapsedTimeClock;
import ai.brireno.medialabanalytics.Heartbeat;
import ai.brireno.medialabanalytics.Heartbeat_Factory;
import ai.brireno.medialabanalytics.Logger;
import ai.brireno.medialabanalytics.BrireNoAnalytics;
import ai.brireno.medialabanalytics.BrireNoAnalytics_MembersInjector;
import ai.brireno.medialabanalytics.UidPreferences;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava"
})
public final class DaggerSdkComponent extends SdkComponent {
  public Provider<Context> contextProvider;

  // Distinct from mainHandlerProvider: this Handler goes only to Datametrical, while Heartbeat
  // receives the main one.
  public Provider<Handler> workerHandlerProvider;

  public Provider<Logger> loggerProvider;

  public Provider<AnalyticsApi> analyticsApiProvider;

  public Provider<Handler> mainHandlerProvider;

  public Provider<Lifecycle> processLifecycleProvider;

  public Provider<ElapsedTimeClock> elapsedTimeClockProvider;

  public Provider<Heartbeat> heartbeatProvider;

  public Provider<Datametrical> datametricalProvider;

  public DaggerSdkComponent(SdkModule sdkModuleParam) {

    initialize(sdkModuleParam);

  }

  public static Builder builder() {
        return new Builder();
      }

  public final void initialize(final SdkModule sdkModuleParam) {
    // Must come first, because the OkHttp client and Datametrical capture this field; capturing it
    // while still null would hand null to their factories.
    this.contextProvider = SdkModule_ProvideContext$media_lab_analytics_releaseFactory.create(sdkModuleParam);
    this.workerHandlerProvider = DoubleCheck.provider(SdkModule_ProvideWorkerHandler$media_lab_analytics_releaseFactory.create(sdkModuleParam));
    this.loggerProvider = SdkModule_ProvideLogger$media_lab_analytics_releaseFactory.create(sdkModuleParam);
    // The OkHttpClient provider is memoized but held only inside this chain, so the client is
    // built once, on the first AnalyticsApi request, and no other field can reach it.
    this.analyticsApiProvider = DoubleCheck.provider(SdkModule_ProvideAnalyticsApi$media_lab_analytics_releaseFactory.create(sdkModuleParam, DoubleCheck.provider(SdkModule_ProvideOkHttpClient$media_lab_analytics_releaseFactory.create(sdkModuleParam, contextProvider, loggerProvider))));
    this.mainHandlerProvider = DoubleCheck.provider(SdkModule_ProvideMainHandler$media_lab_analytics_releaseFactory.create(sdkModuleParam));
    this.processLifecycleProvider = SdkModule_ProvideProcessLifecycle$media_lab_analytics_releaseFactory.create(sdkModuleParam);
    this.elapsedTimeClockProvider = SdkModule_ProvideElapsedTimeClock$media_lab_analytics_releaseFactory.create(sdkModuleParam);
    // Kept local because only Heartbeat uses it; it is unscoped, but the memoized Heartbeat below
    // asks it for a value only when that Heartbeat is first built.
    Provider<CurrentTime> currentTimeProvider = SdkModule_ProvideCurrentTime$media_lab_analytics_releaseFactory.create(sdkModuleParam);
    this.heartbeatProvider = DoubleCheck.provider(Heartbeat_Factory.create(mainHandlerProvider, processLifecycleProvider, analyticsApiProvider, elapsedTimeClockProvider, currentTimeProvider, loggerProvider));
    // Shared preferences feed UidPreferences, which is memoized; both stay local because only
    // Datametrical uses them.
    Provider<UidPreferences> providesUidPreferences$media_lab_analytics_releaseProvider = DoubleCheck.provider(SdkModule_ProvidesUidPreferences$media_lab_analytics_releaseFactory.create(sdkModuleParam, SdkModule_ProvideSharedPreferences$media_lab_analytics_releaseFactory.create(sdkModuleParam)));
    this.datametricalProvider = DoubleCheck.provider(SdkModule_ProvideDatametrical$media_lab_analytics_releaseFactory.create(sdkModuleParam, contextProvider, workerHandlerProvider, analyticsApiProvider, heartbeatProvider, processLifecycleProvider, loggerProvider, providesUidPreferences$media_lab_analytics_releaseProvider));
  }

  @Override
  public void inject$media_lab_analytics_release(BrireNoAnalytics target) {
    // datametricalProvider is memoized, so every BrireNoAnalytics injected by this component
    // receives the same Datametrical.
    BrireNoAnalytics_MembersInjector.injectDatametrical(target, datametricalProvider.get());
  }

  public static final class Builder {
    public SdkModule sdkModule;

    public SdkComponent build() {
      // Throws IllegalStateException when sdkModule was never set.
      Preconditions.checkBuilderRequirement(sdkModule, SdkModule.class);
      return new DaggerSdkComponent(sdkModule);
    }

    public Builder sdkModule(SdkModule module) {
      // Fails at once with NullPointerException on a null module, instead of later at build time.
      this.sdkModule = Preconditions.checkNotNull(module);
      return this;
    }
  }
}

/*
 * Assigns twelve dependencies into an AnaBidManager that already exists, among them a Context, an
 * app id String, an ApiManager, User, DeviceInfo, AdUnit, TcfData and two delegates. The
 * constructor or create stores one Provider per field. injectMembers then calls get on each
 * Provider and hands the value to a static inject method that writes one field. Each static method
 * is public, so it can also set its field on its own.
 */
package ai.brireno.medialabads2.ana;

import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate;
import ai.brireno.medialabads2.banners.internal.TargetingDelegate;
import ai.brireno.medialabads2.cmp.TcfData;
import ai.brireno.medialabads2.data.AdUnit;
import ai.brireno.medialabads2.data.DeviceInfo;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.network.ApiManager;
import ai.brireno.medialabads2.storage.PropertyRepository;
import ai.brireno.medialabads2.util.BrireNoAdUnitLog;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

/**
 * Only javax Named is listed, used for the app_context Context and the app_id String below.
 */
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class AnaBidManager_MembersInjector implements MembersInjector<AnaBidManager> {
  public final Provider<Context> contextProvider;

  /**
   * This binding is a bare String, distinguished from other String bindings only by the app_id
   * name on injectAppId.
   */
  public final Provider<String> appIdProvider;

  public final Provider<ApiManager> apiManagerProvider;

  public final Provider<User> userProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<AdUnit> adUnitProvider;

  /**
   * This is the only log source in this class, whereas the AnaAdController injector takes two.
   */
  public final Provider<BrireNoAdUnitLog> loggerProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<PropertyRepository> propertyRepositoryProvider;

  public final Provider<TcfData> tcfDataProvider;

  public final Provider<RefreshRateDelegate> refreshRateDelegateProvider;

  public final Provider<TargetingDelegate> targetingDelegateProvider;

  /**
   * Every parameter has a distinct type, so reordering arguments at a call site fails to compile
   * instead of silently crossing fields. Providers are stored without null checks; a null one
   * fails only when injectMembers calls get on it.
   */
  public AnaBidManager_MembersInjector(Provider<Context> contextProvider,
      Provider<String> appIdProvider, Provider<ApiManager> apiManagerProvider,
      Provider<User> userProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<AdUnit> adUnitProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<PropertyRepository> propertyRepositoryProvider, Provider<TcfData> tcfDataProvider,
      Provider<RefreshRateDelegate> refreshRateDelegateProvider,
      Provider<TargetingDelegate> targetingDelegateProvider) {
    this.contextProvider = contextProvider;
    this.appIdProvider = appIdProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.userProvider = userProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.adUnitProvider = adUnitProvider;
    this.loggerProvider = loggerProvider;
    this.analyticsProvider = analyticsProvider;
    this.propertyRepositoryProvider = propertyRepositoryProvider;
    this.tcfDataProvider = tcfDataProvider;
    this.refreshRateDelegateProvider = refreshRateDelegateProvider;
    this.targetingDelegateProvider = targetingDelegateProvider;
  }

  /**
   * This static factory has the same parameter order as the constructor and adds nothing beyond
   * the new call.
   */
  public static MembersInjector<AnaBidManager> create(Provider<Context> contextProvider,
      Provider<String> appIdProvider, Provider<ApiManager> apiManagerProvider,
      Provider<User> userProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<AdUnit> adUnitProvider, Provider<BrireNoAdUnitLog> loggerProvider,
      Provider<Analytics> analyticsProvider,
      Provider<PropertyRepository> propertyRepositoryProvider, Provider<TcfData> tcfDataProvider,
      Provider<RefreshRateDelegate> refreshRateDelegateProvider,
      Provider<TargetingDelegate> targetingDelegateProvider) {
    return new AnaBidManager_MembersInjector(contextProvider, appIdProvider, apiManagerProvider, userProvider, deviceInfoProvider, adUnitProvider, loggerProvider, analyticsProvider, propertyRepositoryProvider, tcfDataProvider, refreshRateDelegateProvider, targetingDelegateProvider);
  }

  /**
   * Pulls one value from each of the twelve Providers, in field order from context to
   * targetingDelegate, and assigns it directly. No value is checked for null. If a get throws
   * partway through, the fields before it stay set and the rest keep their prior values.
   */
  @Override
  public void injectMembers(AnaBidManager instance) {
    // Receives the Context qualified as app_context, not any other Context binding that may exist.
    injectContext(instance, contextProvider.get());
    injectAppId(instance, appIdProvider.get());
    injectApiManager(instance, apiManagerProvider.get());
    injectUser(instance, userProvider.get());
    injectDeviceInfo(instance, deviceInfoProvider.get());
    // AdUnit is unqualified, so whichever AdUnit binding backs the stored Provider decides what is
    // assigned.
    injectAdUnit(instance, adUnitProvider.get());
    injectLogger(instance, loggerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectPropertyRepository(instance, propertyRepositoryProvider.get());
    injectTcfData(instance, tcfDataProvider.get());
    injectRefreshRateDelegate(instance, refreshRateDelegateProvider.get());
    // This is the last assignment; once it returns, all twelve fields listed in this injector have
    // been written.
    injectTargetingDelegate(instance, targetingDelegateProvider.get());
  }

  /**
   * Because this method is public and static, a caller can set the context alone and leave the
   * other eleven fields untouched.
   */
  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.context")
  @Named("app_context")
  public static void injectContext(AnaBidManager instance, Context context) {
    instance.context = context;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.appId")
  @Named("app_id")
  public static void injectAppId(AnaBidManager instance, String appId) {
    instance.appId = appId;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.apiManager")
  public static void injectApiManager(AnaBidManager instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.user")
  public static void injectUser(AnaBidManager instance, User user) {
    instance.user = user;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.deviceInfo")
  public static void injectDeviceInfo(AnaBidManager instance, DeviceInfo deviceInfo) {
    instance.deviceInfo = deviceInfo;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.adUnit")
  public static void injectAdUnit(AnaBidManager instance, AdUnit adUnit) {
    instance.adUnit = adUnit;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.logger")
  public static void injectLogger(AnaBidManager instance, BrireNoAdUnitLog logger) {
    instance.logger = logger;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.analytics")
  public static void injectAnalytics(AnaBidManager instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.propertyRepository")
  public static void injectPropertyRepository(AnaBidManager instance,
      PropertyRepository propertyRepository) {
    instance.propertyRepository = propertyRepository;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.tcfData")
  public static void injectTcfData(AnaBidManager instance, TcfData tcfData) {
    instance.tcfData = tcfData;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.refreshRateDelegate")
  public static void injectRefreshRateDelegate(AnaBidManager instance,
      RefreshRateDelegate refreshRateDelegate) {
    instance.refreshRateDelegate = refreshRateDelegate;
  }

  @InjectedFieldSignature("ai.brireno.medialabads2.ana.AnaBidManager.targetingDelegate")
  public static void injectTargetingDelegate(AnaBidManager instance,
      TargetingDelegate targetingDelegate) {
    instance.targetingDelegate = targetingDelegate;
  }
}

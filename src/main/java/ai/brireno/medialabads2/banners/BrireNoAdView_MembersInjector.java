/*
 * Fills the ten dependency fields of a BrireNoAdView, including its controller, bid manager map,
 * user, shared preferences and adaptive height provider. Construction only keeps the Providers.
 * Later, injectMembers calls each get once and passes the value to a public static method that
 * writes one field by plain assignment, so no setter logic in the view runs. Until injectMembers
 * returns, the view holds no injected value for these references, and any code in it that runs
 * earlier must not rely on them.
 */
package ai.brireno.medialabads2.banners;

import ai.brireno.medialabads2.AdActivityRegistry;
import ai.brireno.medialabads2.AdUnitConfigManager;
import ai.brireno.medialabads2.ana.AnaBidManagerMap;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.AdaptiveHeightProvider;
import ai.brireno.medialabads2.banners.internal.BrireNoAdViewController;
import ai.brireno.medialabads2.data.User;
import ai.brireno.medialabads2.ui.sdk.options.DebugOptionsDelegate;
import ai.brireno.medialabads2.util.Util;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

/**
 * Injects ten dependencies into a BrireNoAdView. Views are created by the Android framework
 * rather than by the component, so field injection after construction is the only way in.
 */
@QualifierMetadata
@DaggerGenerated
public final class BrireNoAdView_MembersInjector implements MembersInjector<BrireNoAdView> {
    public final Provider<AdActivityRegistry> adActivityRegistryProvider;

    public final Provider<AdUnitConfigManager> adUnitConfigManagerProvider;

    /**
     * Each injectMembers call asks this Provider for a controller. Whether two views end up
     * sharing one controller depends on how the Provider is bound, not on this injector.
     */
    public final Provider<BrireNoAdViewController> controllerProvider;

    public final Provider<AnaBidManagerMap> bidManagerMapProvider;

    public final Provider<User> userProvider;

    public final Provider<Analytics> analyticsProvider;

    public final Provider<Util> utilProvider;

    /**
     * The view receives exactly the SharedPreferences object this Provider returns, so which
     * preference file it reads and writes is decided by that binding.
     */
    public final Provider<SharedPreferences> sharedPreferencesProvider;

    public final Provider<DebugOptionsDelegate> debugOptionsDelegateProvider;

    /**
     * The name is easy to confuse: this field is the javax.inject Provider wrapper, while the
     * view's field of the same name receives the AdaptiveHeightProvider object that get returns.
     */
    public final Provider<AdaptiveHeightProvider> adaptiveHeightProvider;

    /**
     * Keeps the ten Providers in the same order they are later injected. No get is called here, so
     * the injector can be built before any dependency is ready.
     */
    public BrireNoAdView_MembersInjector(Provider<AdActivityRegistry> adActivityRegistryProvider,
                                          Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
                                          Provider<BrireNoAdViewController> controllerProvider,
                                          Provider<AnaBidManagerMap> bidManagerMapProvider, Provider<User> userProvider,
                                          Provider<Analytics> analyticsProvider, Provider<Util> utilProvider,
                                          Provider<SharedPreferences> sharedPreferencesProvider,
                                          Provider<DebugOptionsDelegate> debugOptionsDelegateProvider,
                                          Provider<AdaptiveHeightProvider> adaptiveHeightProvider) {
        this.adActivityRegistryProvider = adActivityRegistryProvider;
        this.adUnitConfigManagerProvider = adUnitConfigManagerProvider;
        this.controllerProvider = controllerProvider;
        this.bidManagerMapProvider = bidManagerMapProvider;
        this.userProvider = userProvider;
        this.analyticsProvider = analyticsProvider;
        this.utilProvider = utilProvider;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.debugOptionsDelegateProvider = debugOptionsDelegateProvider;
        this.adaptiveHeightProvider = adaptiveHeightProvider;
    }

    /**
     * Does the same as the constructor but is typed as the MembersInjector interface, so callers
     * need not depend on this class.
     */
    public static MembersInjector<BrireNoAdView> create(
            Provider<AdActivityRegistry> adActivityRegistryProvider,
            Provider<AdUnitConfigManager> adUnitConfigManagerProvider,
            Provider<BrireNoAdViewController> controllerProvider,
            Provider<AnaBidManagerMap> bidManagerMapProvider, Provider<User> userProvider,
            Provider<Analytics> analyticsProvider, Provider<Util> utilProvider,
            Provider<SharedPreferences> sharedPreferencesProvider,
            Provider<DebugOptionsDelegate> debugOptionsDelegateProvider,
            Provider<AdaptiveHeightProvider> adaptiveHeightProvider) {
        return new BrireNoAdView_MembersInjector(adActivityRegistryProvider, adUnitConfigManagerProvider, controllerProvider, bidManagerMapProvider, userProvider, analyticsProvider, utilProvider, sharedPreferencesProvider, debugOptionsDelegateProvider, adaptiveHeightProvider);
    }

    /**
     * Runs from adActivityRegistry to adaptiveHeightProvider exactly as listed. A Provider that
     * throws stops the remaining assignments, leaving earlier fields set and later ones as they
     * were. Because setters are bypassed, calling this twice simply overwrites all ten fields with
     * new get results.
     */
    @Override
    public void injectMembers(BrireNoAdView instance) {
        injectAdActivityRegistry(instance, adActivityRegistryProvider.get());
        injectAdUnitConfigManager(instance, adUnitConfigManagerProvider.get());
        injectController(instance, controllerProvider.get());
        injectBidManagerMap(instance, bidManagerMapProvider.get());
        injectUser(instance, userProvider.get());
        injectAnalytics(instance, analyticsProvider.get());
        injectUtil(instance, utilProvider.get());
        injectSharedPreferences(instance, sharedPreferencesProvider.get());
        injectDebugOptionsDelegate(instance, debugOptionsDelegateProvider.get());
        injectAdaptiveHeightProvider(instance, adaptiveHeightProvider.get());
    }

    /**
     * Each signature string must equal the fully qualified field name in BrireNoAdView; a renamed
     * field without a matching change here breaks the mapping.
     */
    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdView.adActivityRegistry")
    public static void injectAdActivityRegistry(BrireNoAdView instance,
                                                AdActivityRegistry adActivityRegistry) {
        instance.adActivityRegistry = adActivityRegistry;
    }

    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdView.adUnitConfigManager")
    public static void injectAdUnitConfigManager(BrireNoAdView instance,
                                                 AdUnitConfigManager adUnitConfigManager) {
        instance.adUnitConfigManager = adUnitConfigManager;
    }

    /**
     * Replaces only the field reference. Nothing here tells the previous controller that it was
     * swapped out.
     */
    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdView.controller")
    public static void injectController(BrireNoAdView instance,
                                        BrireNoAdViewController controller) {
        instance.controller = controller;
    }

    /**
     * The view keeps the map object returned at injection time, so later changes to the Provider's
     * binding do not reach an already injected view.
     */
    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdView.bidManagerMap")
    public static void injectBidManagerMap(BrireNoAdView instance,
                                           AnaBidManagerMap bidManagerMap) {
        instance.bidManagerMap = bidManagerMap;
    }

    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdView.user")
    public static void injectUser(BrireNoAdView instance, User user) {
        instance.user = user;
    }

    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdView.analytics")
    public static void injectAnalytics(BrireNoAdView instance, Analytics analytics) {
        instance.analytics = analytics;
    }

    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdView.util")
    public static void injectUtil(BrireNoAdView instance, Util util) {
        instance.util = util;
    }

    /**
     * Stores the reference as returned, so any reads and writes the view makes through it go
     * straight to that SharedPreferences object.
     */
    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdView.sharedPreferences")
    public static void injectSharedPreferences(BrireNoAdView instance,
                                               SharedPreferences sharedPreferences) {
        instance.sharedPreferences = sharedPreferences;
    }

    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdView.debugOptionsDelegate")
    public static void injectDebugOptionsDelegate(BrireNoAdView instance,
                                                  DebugOptionsDelegate debugOptionsDelegate) {
        instance.debugOptionsDelegate = debugOptionsDelegate;
    }

    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoAdView.adaptiveHeightProvider")
    public static void injectAdaptiveHeightProvider(BrireNoAdView instance,
                                                    AdaptiveHeightProvider adaptiveHeightProvider) {
        // Assigns the AdaptiveHeightProvider value itself, not the Provider wrapper held by the
        // injector field of the same name.
        instance.adaptiveHeightProvider = adaptiveHeightProvider;
    }
}

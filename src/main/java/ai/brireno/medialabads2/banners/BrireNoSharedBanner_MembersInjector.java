/*
 * Injects a BrireNoSharedBanner in two stages. First, four fields are assigned directly; then the
 * SharedBannerController is passed through the banner's own setter. Because the setter runs last,
 * it can read the registry, analytics, adaptive height provider and logger that were set just
 * before it. The logger is the only dependency resolved under the SdkBannerScope qualifier listed
 * in the class annotation, so the component must supply an MLLogger bound with that qualifier.
 */
package ai.brireno.medialabads2.banners;

import ai.brireno.medialabads2.AdActivityRegistry;
import ai.brireno.medialabads2.analytics.Analytics;
import ai.brireno.medialabads2.banners.internal.AdaptiveHeightProvider;
import ai.brireno.medialabads2.banners.internal.SharedBannerController;
import ai.brireno.medialabads2.di.SdkBannerScope;
import ai.brireno.medialabads2.util.MLLogger;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata("ai.brireno.medialabads2.di.SdkBannerScope")
@DaggerGenerated
public final class BrireNoSharedBanner_MembersInjector implements MembersInjector<BrireNoSharedBanner> {
    public final Provider<AdActivityRegistry> adActivityRegistryProvider;

    public final Provider<Analytics> analyticsProvider;

    public final Provider<AdaptiveHeightProvider> adaptiveHeightProvider;

    /**
     * Must supply the SdkBannerScope-qualified MLLogger binding. An unqualified MLLogger binding
     * is a different key and would not be used here.
     */
    public final Provider<MLLogger> loggerProvider;

    public final Provider<SharedBannerController> sharedBannerControllerProvider;

    /**
     * Only stores the five Providers, so no logger or controller is created until injectMembers
     * runs.
     */
    public BrireNoSharedBanner_MembersInjector(Provider<AdActivityRegistry> adActivityRegistryProvider,
                                                Provider<Analytics> analyticsProvider,
                                                Provider<AdaptiveHeightProvider> adaptiveHeightProvider,
                                                Provider<MLLogger> loggerProvider,
                                                Provider<SharedBannerController> sharedBannerControllerProvider) {
        this.adActivityRegistryProvider = adActivityRegistryProvider;
        this.analyticsProvider = analyticsProvider;
        this.adaptiveHeightProvider = adaptiveHeightProvider;
        this.loggerProvider = loggerProvider;
        this.sharedBannerControllerProvider = sharedBannerControllerProvider;
    }

    public static MembersInjector<BrireNoSharedBanner> create(
            Provider<AdActivityRegistry> adActivityRegistryProvider,
            Provider<Analytics> analyticsProvider, Provider<AdaptiveHeightProvider> adaptiveHeightProvider,
            Provider<MLLogger> loggerProvider,
            Provider<SharedBannerController> sharedBannerControllerProvider) {
        return new BrireNoSharedBanner_MembersInjector(adActivityRegistryProvider, analyticsProvider, adaptiveHeightProvider, loggerProvider, sharedBannerControllerProvider);
    }

    /**
     * Field assignments come first and the setter call comes last. Moving the setter earlier would
     * let it run while the other four fields still hold no injected value. If any get throws, the
     * setter is never reached.
     */
    @Override
    public void injectMembers(BrireNoSharedBanner instance) {
        injectAdActivityRegistry(instance, adActivityRegistryProvider.get());
        injectAnalytics(instance, analyticsProvider.get());
        injectAdaptiveHeightProvider(instance, adaptiveHeightProvider.get());
        injectLogger(instance, loggerProvider.get());
        // The suffixed name is the internal setter's mangled name; renaming or changing the
        // visibility of the setter in BrireNoSharedBanner changes that name and breaks this call.
        injectSetSharedBannerController$media_lab_ads_release(instance, sharedBannerControllerProvider.get());
    }

    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoSharedBanner.adActivityRegistry")
    public static void injectAdActivityRegistry(BrireNoSharedBanner instance,
                                                AdActivityRegistry adActivityRegistry) {
        instance.adActivityRegistry = adActivityRegistry;
    }

    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoSharedBanner.analytics")
    public static void injectAnalytics(BrireNoSharedBanner instance, Analytics analytics) {
        instance.analytics = analytics;
    }

    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoSharedBanner.adaptiveHeightProvider")
    public static void injectAdaptiveHeightProvider(BrireNoSharedBanner instance,
                                                    AdaptiveHeightProvider adaptiveHeightProvider) {
        instance.adaptiveHeightProvider = adaptiveHeightProvider;
    }

    /**
     * The qualifier annotation tells the component which MLLogger binding this slot expects. The
     * value itself is still written by plain field assignment.
     */
    @InjectedFieldSignature("ai.brireno.medialabads2.banners.BrireNoSharedBanner.logger")
    @SdkBannerScope
    public static void injectLogger(BrireNoSharedBanner instance, MLLogger logger) {
        instance.logger = logger;
    }

    /**
     * This is the only inject method without a field signature annotation, because it calls a
     * method instead of writing a field. Any checks or side effects inside that setter therefore
     * run during injection.
     */
    public static void injectSetSharedBannerController$media_lab_ads_release(
            BrireNoSharedBanner instance, SharedBannerController sharedBannerController) {
        instance.setSharedBannerController$media_lab_ads_release(sharedBannerController);
    }
}

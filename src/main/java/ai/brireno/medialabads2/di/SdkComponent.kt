/*
 * Defines the root Dagger graph, a singleton-scoped component built from SdkModule. Banner,
 * interstitial and video subcomponents are created from it, and SDK classes are member-injected
 * through it. Callers pass a freshly built per-ad module to bannerComponent, interstitialComponent
 * or videoComponent. Each of these asks Dagger for a new subcomponent builder, so every call
 * yields a separate subcomponent that still shares this component's @Singleton bindings. The
 * inject methods fill the @Inject members of objects created outside Dagger, such as views,
 * activities and managers.
 */
package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.CookieSynchronizer
import ai.brireno.medialabads2.BrireNoAdsSdkManager
import ai.brireno.medialabads2.banners.BrireNoAdView
import ai.brireno.medialabads2.banners.BrireNoAdViewLoader
import ai.brireno.medialabads2.banners.BrireNoSharedBanner
import ai.brireno.medialabads2.banners.internal.SharedBannerController
import ai.brireno.medialabads2.banners.internal.adserver.dfp.AnaCustomEventBannerDfp
import ai.brireno.medialabads2.cmp.GoogleUmp
import ai.brireno.medialabads2.interstitials.BrireNoInterstitial
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialActivity
import ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker
import ai.brireno.medialabads2.network.SelmeMexIdFetcher
import ai.brireno.medialabads2.safetynet.DeviceValidator
import ai.brireno.medialabads2.ui.sdk.lr.PiiDataViewModel
import ai.brireno.medialabads2.video.BrireNoVideoAdInStream

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [SdkModule::class])
internal abstract class SdkComponent {
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("getBannerComponentBuilder\$media_lab_ads_release")
    internal abstract fun getBannerComponentBuilder(): BannerComponent.Builder

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("getInterstitialBuilder\$media_lab_ads_release")
    internal abstract fun getInterstitialBuilder(): InterstitialComponent.Builder

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("getVideoBuilder\$media_lab_ads_release")
    internal abstract fun getVideoBuilder(): VideoComponent.Builder

    /**
     * Synchronized on this component instance, so concurrent banner requests build their
     * subcomponents one at a time; the interstitial and video versions below take no lock.
     */
    @Synchronized
    internal fun bannerComponent(bannerModule: BannerModule): BannerComponent {
        return getBannerComponentBuilder().bannerModule(bannerModule).build()
    }

    /**
     * Returns a new InterstitialComponent on each call; objects from two calls share only the
     * parent's scoped bindings.
     */
    internal fun interstitialComponent(interstitialModule: InterstitialModule): InterstitialComponent {
        return getInterstitialBuilder().interstitialModule(interstitialModule).build()
    }

    internal fun videoComponent(videoModule: VideoModule): VideoComponent {
        return getVideoBuilder().videoModule(videoModule).build()
    }

    /**
     * Created with a plain constructor when this component is instantiated, so there is exactly
     * one per component instance.
     */
    val uiTestComponent = UITestComponent()

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(cookieSynchronizer: CookieSynchronizer)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(brireNoAdsSdkManager: BrireNoAdsSdkManager)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(brireNoAdView: BrireNoAdView)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(brireNoSharedBanner: BrireNoSharedBanner)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(brireNoAdViewLoader: BrireNoAdViewLoader)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(sharedBannerController: SharedBannerController)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(anaCustomEventBannerDfp: AnaCustomEventBannerDfp)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(googleUmp: GoogleUmp)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(uiTestComponent: UITestComponent)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(brireNoInterstitial: BrireNoInterstitial)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(anaInterstitialActivity: AnaInterstitialActivity)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(redirectBlocker: RedirectBlocker)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(selmeMexIdFetcher: SelmeMexIdFetcher)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(deviceValidator: DeviceValidator)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(piiDataViewModel: PiiDataViewModel)
    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("inject\$media_lab_ads_release")
    internal abstract fun inject(brireNoVideoAdInStream: BrireNoVideoAdInStream)
}

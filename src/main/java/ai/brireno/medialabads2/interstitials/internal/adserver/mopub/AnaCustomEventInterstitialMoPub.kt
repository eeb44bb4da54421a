/*
 * Connects a MoPub interstitial custom event to the internal ANA interstitial. `load` reads two
 * extras from MoPub's `AdData`. It uses the component id to find a Dagger `InterstitialComponent`,
 * which injects this object's fields. It then uses the bid id to get the active bid, which it
 * hands to `AnaInterstitial.preRender` with this object as the listener. ANA callbacks are passed
 * on to MoPub: load results go to the listener stored in `load`, and display events go to the
 * listener stored in `show`. `show` and `onInvalidate` need the injection done by a successful
 * `load`, and `onInvalidate` checks for it first.
 */
package ai.brireno.medialabads2.interstitials.internal.adserver.mopub

import ai.brireno.medialabads2.ana.AnaAdControllerFactory
import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.ana.AnaErrorCode
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitial
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialCache
import ai.brireno.medialabads2.util.BrireNoLog

import android.content.Context

import com.mopub.mobileads.AdData
import com.mopub.mobileads.AdLifecycleListener
import com.mopub.mobileads.MoPubErrorCode

import javax.inject.Inject
import javax.inject.Named

class AnaCustomEventInterstitialMoPub: AnaInterstitial.AnaInterstitialListener {

    companion object

    @Inject
    internal lateinit var anaAdControllerFactory: AnaAdControllerFactory
    @Inject
    internal lateinit var anaInterstitialCache: AnaInterstitialCache
    @Inject
    internal lateinit var anaInterstitial: AnaInterstitial
    @Inject
    internal lateinit var anaBidManager: AnaBidManager
    @Inject
    internal lateinit var analytics: Analytics
    @Inject
    internal lateinit var adUnit: AdUnit
    @Inject
    @Named("ad_unit_name")
    internal lateinit var adUnitName:String

    /**
     * Set at the start of `load`, so failures found later in `load` can still reach MoPub.
     */
    private var loadListener: AdLifecycleListener.LoadListener? = null
    /**
     * Stays null until `show` runs, so interaction callbacks before then are dropped.
     */
    private var interactionListener: AdLifecycleListener.InteractionListener? = null
    /**
     * Set only when an active bid is found; until then logs and analytics show a null bid id.
     */
    private var bid: AnaBid? = null

    /**
     * MoPub always receives `INTERNAL_ERROR`; the ANA `code` only reaches the log and analytics.
     */
    fun notifyLoadFailed(code: AnaErrorCode, message: String?) {
        BrireNoLog.e(
            "AnaCustomEventInterstitialMoPub",
            "onAdFailedToLoad: $code - $message"
        )
        BrireNoLog.e(
            "AnaCustomEventInterstitialMoPub",
            "Calling CustomEventBannerListener.onBannerFailed"
        )

        loadListener?.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR)

        // Analytics is only available once the component has injected this instance
        if (::analytics.isInitialized) {
            analytics.track(
                "ANA Custom Event Error",
                adUnit.id,
                code,
                bidder = "ANA",
                bidId = bid?.id
            )
        }
    }

    /**
     * Returns an empty string until injection has set `adUnit`, so it can be read on the exception
     * path.
     */
    val adNetworkId: String
        get() = if (::adUnit.isInitialized) adUnit.id else ""

    fun load(context: Context, adData: AdData, loadListener: AdLifecycleListener.LoadListener?) {
        try {
            this.loadListener = loadListener
            BrireNoLog.v("AnaCustomEventInterstitialMoPub", "AnaCustomEventInterstitialMoPub called")
            val extras = adData.extras
            // A missing `ml_component_id` extra, or one with no registered component, gives null
            // here.
            val component: InterstitialComponent? =
                Dagger.interstitialComponentMap[extras["ml_component_id"]]
            if (component == null) {
                notifyLoadFailed(AnaErrorCode.MISSING_BID_DATA, "No interstitial component received")
                return
            }
            // Must run before any injected field is read; `anaBidManager` is used just below.
            component.inject(this)
            val bidId = extras["ml_bid_id"]
            if (bidId == null) {
                notifyLoadFailed(AnaErrorCode.MISSING_BID_DATA, "Received null bid ID or dimensions")
                return
            }
            BrireNoLog.v(
                "AnaCustomEventInterstitialMoPub",
                "[$adUnitName] - requestBannerAd for bid id: $bidId"
            )
            val activeBid = anaBidManager.getActiveBid(bidId)
            if (activeBid != null) {
                bid = activeBid
                anaInterstitial.preRender(activeBid, this, component)
            } else {
                // A bid id that is present but has no active bid fails with `BID_NOT_FOUND` rather
                // than `MISSING_BID_DATA`.
                notifyLoadFailed(AnaErrorCode.BID_NOT_FOUND, "Failed to find winning bid.")
            }
        } catch (e: Throwable) {
            // Once `analytics` is injected, one exception records two events: "ANA Custom Event
            // Exception" here, then "ANA Custom Event Error" inside `notifyLoadFailed`.
            e.printStackTrace()
            // If the failure happened before component.inject, analytics is still uninitialized
            // and tracking is skipped.
            if (::analytics.isInitialized) {
                analytics.track("ANA Custom Event Exception", adNetworkId, e.message)
            }
            notifyLoadFailed(AnaErrorCode.EXCEPTION, e.message)
        }
    }

    override fun onAdClicked() {
        BrireNoLog.v("AnaCustomEventInterstitialMoPub", "[$adUnitName] - onAdClicked - bid: ${bid?.id}")
        interactionListener?.onAdClicked()
    }

    override fun onAdDismissed() {
        BrireNoLog.v("AnaCustomEventInterstitialMoPub", "[$adUnitName] - onAdDismissed - bid: ${bid?.id}")
        interactionListener?.onAdDismissed()
    }

    override fun onAdDisplayed() {
        BrireNoLog.v("AnaCustomEventInterstitialMoPub", "[$adUnitName] - onAdDisplayed - bid: ${bid?.id}")
        // ANA's "displayed" event is reported to MoPub as "shown".
        interactionListener?.onAdShown()
    }

    override fun onAdLoadError() {
        BrireNoLog.v("AnaCustomEventInterstitialMoPub", "[$adUnitName] - onAdLoadError - bid: ${bid?.id}")
        // Every ANA load error is reported with the `EXCEPTION` code and a fixed message.
        notifyLoadFailed(AnaErrorCode.EXCEPTION, "Interstitial load error")
    }

    override fun onAdLoaded() {
        BrireNoLog.v("AnaCustomEventInterstitialMoPub", "[$adUnitName] - onAdLoaded - bid: ${bid?.id}")
        loadListener?.onAdLoaded()
    }

    fun onInvalidate() {
        // Returns early when `load` failed before injection, which happens for example when no
        // component was found.
        if (!::adUnitName.isInitialized || !::anaInterstitial.isInitialized) return
        BrireNoLog.v("AnaCustomEventInterstitialMoPub", "[$adUnitName] - onInvalidate - bid: ${bid?.id}")
        anaInterstitial.onDestroy()
    }

    /**
     * Needs `anaInterstitial`, so it must follow a `load` that reached `component.inject`.
     */
    fun show(interactionListener: AdLifecycleListener.InteractionListener?) {
        this.interactionListener = interactionListener
        anaInterstitial.show()
    }

    /**
     * Impression and leave-application events are not passed on to MoPub.
     */
    override fun onAdImpression() {}

    override fun onLeftApplication() {}
}

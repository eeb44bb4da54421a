/*
 * Connects MoPub interstitial custom-event calls to an ANA interstitial. load reads a component id
 * and bid id from the ad data extras, finds the component in Dagger.interstitialComponentMap and
 * injects it. It then fetches the active bid and asks AnaInterstitial to pre-render it, with this
 * object as the listener. The listener callbacks forward to the MoPub load listener saved by load
 * and the interaction listener saved by show. Failures go through reportError; show must come
 * after a load that reached injection.
 */
package ai.brireno.medialabads2.interstitials.internal.mediation.mopub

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

internal class AnaCustomEventInterstitialMoPub: AnaInterstitial.AnaInterstitialListener {
    companion object {
        private const val TAG = "AnaCustomEventInterstitialMoPub"
    }

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    @Named("ad_unit_name")
    internal lateinit var adUnitName: String

    @Inject
    internal lateinit var adUnit: AdUnit
    @Inject
    internal lateinit var anaInterstitialCache: AnaInterstitialCache
    @Inject
    internal lateinit var anaBidManager: AnaBidManager
    @Inject
    internal lateinit var anaInterstitial: AnaInterstitial
    @Inject
    internal lateinit var anaAdControllerFactory: AnaAdControllerFactory

    private var loadListener: AdLifecycleListener.LoadListener? = null
    private var interactionListener: AdLifecycleListener.InteractionListener? = null
    private var anaBid: AnaBid? = null
    private var context: Context? = null

    /**
     * Every ANA error code becomes MoPub INTERNAL_ERROR, and the specific code reaches only the
     * log and analytics. The isInitialized check matters because errors can be reported before
     * injection, for example when the component id is missing.
     */
    private fun reportError(code: AnaErrorCode, message: String?) {
        BrireNoLog.e(TAG, "onAdFailedToLoad: $code - $message")
        BrireNoLog.e(TAG, "Calling CustomEventBannerListener.onBannerFailed")

        loadListener?.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR)

        if(::analytics.isInitialized) {
            analytics.track("ANA Custom Event Error", adUnit.id, code, detail = "ANA", bidId = anaBid?.id)
        }
    }

    /**
     * Returns an empty string while adUnit is not yet injected, so the id can be read after a load
     * that failed early without throwing.
     */
    fun getAdNetworkId(): String {
        return if(::adUnit.isInitialized) adUnit.id else ""
    }

    fun load(context: Context,adData: AdData,loadListener: AdLifecycleListener.LoadListener?) {
        try {
            this.context = context
            this.loadListener = loadListener

            BrireNoLog.v(TAG, "AnaCustomEventInterstitialMoPub called")

            val extras = adData.extras
            // A missing key, a non-String value or an unknown id each yield a null component,
            // which is reported as MISSING_BID_DATA.
            val componentId = extras["ml_component_id"] as? String
            val interstitialComponent = Dagger.interstitialComponentMap[componentId] as? InterstitialComponent

            if(interstitialComponent == null) {
                reportError(AnaErrorCode.MISSING_BID_DATA, "No interstitial component received")
                return
            }

            // Must run before adUnitName, anaBidManager and anaInterstitial are read below. Errors
            // reported above this line skip analytics.
            interstitialComponent.inject(this)

            val bidId = (extras["ml_bid_id"]) as? String

            if (bidId == null) {
                reportError(AnaErrorCode.MISSING_BID_DATA, "Received null bid ID or dimensions")
                return
            }

            BrireNoLog.v(TAG, "[$adUnitName] - requestBannerAd for bid id: " + bidId)

            val bid = anaBidManager.getActiveBid(bidId)

            if (bid != null) {
                // anaBid is stored so that later callback logs and analytics events can include
                // its id.
                anaBid = bid
                anaInterstitial.preRender(bid,this, interstitialComponent)
            } else {
                reportError(AnaErrorCode.BID_NOT_FOUND, "Failed to find winning bid.")
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            // This also runs for exceptions thrown before injection; tracking is then skipped.
            if(::analytics.isInitialized) {
                analytics.track("ANA Custom Event Exception",getAdNetworkId(),t.message)
            }
            // An exception thrown after injection is tracked twice: once here as an exception, and
            // once inside reportError as an error.
            reportError(AnaErrorCode.EXCEPTION,t.message)
        }
    }

    override fun onAdClicked() {
        BrireNoLog.v(TAG,"[$adUnitName] - onAdClicked - bid: " + anaBid?.id)
        // interactionListener stays null until show runs, so earlier clicks are only logged.
        interactionListener?.let { clicked ->
            clicked.onAdClicked()
        }
    }

    override fun onAdDismissed() {
        BrireNoLog.v(TAG,"[$adUnitName] - onAdDismissed - bid: " + anaBid?.id)
        interactionListener?.let { dismissed ->
            dismissed.onAdDismissed()
        }
    }

    override fun onAdDisplayed() {
        BrireNoLog.v(TAG,"[$adUnitName] - onAdDisplayed - bid: " + anaBid?.id)
        interactionListener?.let { shown ->
            shown.onAdShown()
        }
    }

    override fun onAdImpression() {

    }

    override fun onAdLoadError() {
        BrireNoLog.v(TAG,"[$adUnitName] - onAdLoadError - bid: " + anaBid?.id)
        // Load errors from the interstitial are reported as EXCEPTION, so MoPub receives
        // INTERNAL_ERROR.
        reportError(AnaErrorCode.EXCEPTION,"Interstitial load error")
    }

    override fun onAdLoaded() {
        BrireNoLog.v(TAG,"[$adUnitName] - onAdLoaded - bid: " + anaBid?.id)
        loadListener?.let { listener ->
            listener.onAdLoaded()
        }
    }

    fun onInvalidate() {
        // Returns early when load never reached injection, because reading the lateinit field
        // would throw.
        if(!::anaInterstitial.isInitialized) return
        BrireNoLog.v(TAG,"[$adUnitName] - onInvalidate - bid: " + anaBid?.id)
        anaInterstitial.onDestroy()
    }

    override fun onLeftApplication() {

    }

    fun show(interactionListener: AdLifecycleListener.InteractionListener?) {
        // The listener is stored before show is called, so display, click and dismiss callbacks
        // that arrive afterwards can reach it.
        this.interactionListener = interactionListener
        anaInterstitial.show()
    }
}

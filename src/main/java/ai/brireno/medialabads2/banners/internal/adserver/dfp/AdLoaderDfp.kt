/*
 * Loads Google Ad Manager banners and can carry an Ana bid and an APS bid into the request. loadAd
 * does one of three things: it hands back an ad that arrived after an earlier timeout, it leaves
 * the work to handleDirectRender, or it builds a fresh AdManagerAdView and request. dfpAdListener
 * then reports the outcome through adServerLoadSucceeded or adServerLoadFailed. The view and
 * request are lateinit fields shared by loadAd, the listener, buildAnalyticsJson and destroy.
 * initialize has to be called first so the view provider is injected.
 */
package ai.brireno.medialabads2.banners.internal.adserver.dfp

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.analytics.AdRevenueInfo
import ai.brireno.medialabads2.banners.internal.AdLoader
import ai.brireno.medialabads2.banners.internal.BannerAdInfo
import ai.brireno.medialabads2.data.AdSize.BANNER
import ai.brireno.medialabads2.data.AdSize.MEDIUM_RECTANGLE
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.BannerComponent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.gson.JsonObject
import javax.inject.Inject
import javax.inject.Provider
import sh.whisper.ads.AnaCustomEventBanner

internal class AdLoaderDfp :
    AdLoader() {
    /**
     * Supplies a new AdManagerAdView for each request that is not rendered directly.
     */
    @Inject
    internal lateinit var adManagerAdViewProvider: Provider<AdManagerAdView>

    private lateinit var adManagerAdView: AdManagerAdView
    private lateinit var adManagerAdRequest: AdManagerAdRequest

    /**
     * Injection runs before the base initialization, so the provider field is set before any later
     * call can use it.
     */
    override fun initialize(component: BannerComponent, adViewId: String, adLoaderListener: AdLoaderListener) {
        component.inject(this)
        super.initialize(component, adViewId, adLoaderListener)
    }

    override fun loadAd(adRequestId: String, anaBid: AnaBid?, apsBid: DTBAdResponse?, apsError: AdError?, location: Location?) {
        logger.v(TAG, "loadAd")
        super.loadAd(adRequestId, anaBid, apsBid, apsError, location)
        this.location = location
        // A view that finished loading after the previous request timed out is returned as is. No
        // new request is made, and the bids and request from that earlier load stay in place.
        if (adLoadedAfterTimeout) {
            logger.d(TAG, "Returning ad that loaded after timeout")
            adLoaderListener?.onAdLoaded(
                AdManagerAdViewWrapper(
                    adManagerAdView,
                    BannerAdInfo(
                        adManagerAdView.responseInfo?.mediationAdapterClassName.toString()
                    )
                ),
                buildAnalyticsJson(),
                AdRevenueInfo(
                    "DFP",
                    adUnit.id,
                    adUnitName,
                    "DFP",
                    "DFP",
                    "DFP",
                    0.0,
                    AdRevenueInfo.Constants.USD_CURRENCY
                )
            )
            trackEvent("Ad Server Ad Rendered After Timeout")
            adServerRequestInProgress = false
        } else {
            this.anaBid = anaBid
            this.apsBid = apsBid
            // When handleDirectRender returns false the bid is not rendered directly, so an ad
            // server request is built instead.
            if (!handleDirectRender(anaBid)) {
                adManagerAdView = adManagerAdViewProvider.get()
                adManagerAdView.adUnitId = adUnit.adServerId
                // Sizes other than BANNER and MEDIUM_RECTANGLE fall back to the standard banner
                // size.
                adManagerAdView.setAdSizes(
                    when(adSize) {
                        BANNER -> AdSize.BANNER
                        MEDIUM_RECTANGLE -> AdSize.MEDIUM_RECTANGLE
                        else -> AdSize.BANNER
                    }
                )

                adManagerAdView.setBackgroundColor(Color.TRANSPARENT)
                adManagerAdView.layoutParams = createLayoutParams()
                adManagerAdView.adListener = dfpAdListener
                adManagerAdRequest = buildAdRequest()

                // Schedule the timeout callback
                adUnit.adServerTimeoutMilliseconds?.toLong()?.let {
                    // The timeout is armed only with a positive timeout and an Ana bid. For
                    // example, a null or 0 ms timeout, or a missing Ana bid, schedules nothing.
                    if(it > 0 && this.anaBid != null) {
                        handler.postDelayed(
                            timeoutHandler,
                            it
                        )
                    }
                }
                // An overlapping request is only logged and tracked; the new load still goes
                // ahead.
                if(adServerRequestInProgress) {
                    logger.e(TAG, "ad request already in progress")
                    trackEvent("Ad Server Request Overlap")
                }
                adServerRequestInProgress = true

                // Load the ad in the AdManagerAdView; the result is reported to dfpAdListener.
                adManagerAdView.loadAd(adManagerAdRequest)
            }
        }
        // Both flags are reset after either branch, so a late ad is handed over at most once.
        adRequestTimedOut = false
        adLoadedAfterTimeout = false
    }

    /**
     * Builds the ad request with the APS bid targeting, the global targeting and, if there is an
     * Ana bid, its custom event extras and targeting.
     */
    fun buildAdRequest(): AdManagerAdRequest {
        val adManagerAdRequestBuilder = AdManagerAdRequest.Builder()

        // Add APS bid info if available
        apsBid?.takeIf { it.adCount > 0 }?.defaultDisplayAdsRequestCustomParams?.forEach {
            adManagerAdRequestBuilder.addCustomTargeting(it.key, it.value)
        }

        // Add global targeting
        targetingDelegate.targeting.forEach {
            adManagerAdRequestBuilder.addCustomTargeting(it.key, it.value)
        }

        // With an Ana bid, global targeting is added a second time, after the bid's own targeting
        // keys.
        anaBid?.let {
            // The CustomEventExtras Bundle is how we pass the bid info to the ad SDK.
            val extras = Bundle()
            extras.putString("ml_ad_unit_id", adUnit.id)
            extras.putString("ml_ad_unit_name", adUnitName)
            extras.putString("ml_bid_id", it.id)
            extras.putInt("ml_width_px", util.getPixelsFromDips(rootActivity, adSize.widthDp))
            extras.putInt("ml_height_px", util.getPixelsFromDips(rootActivity, adSize.heightDp))
            // This associates the bid info with our ad adapter so it only gets passed to our ad
            // SDK impl, rather than being propagated to all ad SDKs in the mediation chain.
            adManagerAdRequestBuilder.addCustomEventExtrasBundle(AnaCustomEventBanner::class.java, extras)
            adManagerAdRequestBuilder.addCustomTargeting("w_ana_bid_id", it.id)

            it.targetingJson?.let {
                for(key in it.keySet()) {
                    // Every value in the bid's targeting JSON is read with asString, so each one
                    // must be a JSON primitive.
                    adManagerAdRequestBuilder.addCustomTargeting(key, it[key].asString)
                }
            }

            // Add global targeting
            targetingDelegate.targeting.forEach {
                val key = it.key
                val value = it.value
                logger.v(TAG, "Appending global targeting - $key : $value")
                adManagerAdRequestBuilder.addCustomTargeting(key, value)
            }
        }

        return adManagerAdRequestBuilder.build()

    }

    override fun setAdServer() {
        adServer = AdServer.DFP
    }

    override fun destroy() {
        super.destroy()
        // The view is only assigned once a load gets past direct render, so it may still be unset
        // here.
        if (::adManagerAdView.isInitialized) {
            adManagerAdView.destroy()
        }
    }

    private val dfpAdListener = object: AdListener() {
        // Failures pass only the SDK error code and the request analytics to the base class.
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            adServerLoadFailed(error.code, buildAnalyticsJson())
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // The wrapped view is the one created by the latest loadAd call that built a request.
            // A missing adapter class name becomes the text "null", and revenue is reported as 0.0
            // USD with every source field set to DFP.
            adServerLoadSucceeded(
                AdManagerAdViewWrapper(
                    adManagerAdView,
                    BannerAdInfo(
                        adManagerAdView.responseInfo?.mediationAdapterClassName.toString()
                    )
                ),
                buildAnalyticsJson(),
                AdRevenueInfo(
                    "DFP",
                    adUnit.id,
                    adUnitName,
                    "DFP",
                    "DFP",
                    "DFP",
                    0.0,
                    AdRevenueInfo.Constants.USD_CURRENCY
                )
            )
        }
    }


    /**
     * Reads the last built adManagerAdRequest, so it must not run before buildAdRequest has run
     * once.
     */
    private fun buildAnalyticsJson(): JsonObject {
        val analyticsJson = JsonObject()

        val customEventExtrasJson = JsonObject()
        adManagerAdRequest.getCustomEventExtrasBundle(AnaCustomEventBanner::class.java)?.let {
            for(key in it.keySet()) {
                customEventExtrasJson.addProperty(key, it.getString(key))
            }
        }
        // The extras object is always added under AnaCustomEventBannerDfp's name and is empty when
        // there was no Ana bid. custom_targeting appears only when at least one key exists.
        analyticsJson.add(AnaCustomEventBannerDfp::class.java.canonicalName, customEventExtrasJson)

        val customTargetingJson = JsonObject()
        for(key in adManagerAdRequest.customTargeting.keySet()) {
            customTargetingJson.addProperty(key, adManagerAdRequest.customTargeting.getString(key))
        }
        if (customTargetingJson.size() > 0) {
            analyticsJson.add("custom_targeting", customTargetingJson)
        }

        return analyticsJson
    }

    companion object {
        private const val TAG = " AdLoaderDfp"
    }
}

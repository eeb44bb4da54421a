/*
 * Loads a Google Ad Manager banner for a mediation slot and reports the outcome through
 * mediationBannerLoaded or mediationBannerFailed. loadAd takes one of three paths: it hands back a
 * banner that finished loading after a timeout, lets handleDirectRender consume the ANA bid, or
 * calls sendDfpAdRequest. sendDfpAdRequest builds a fresh view and a request that combines APS bid
 * parameters, ad unit targeting, location and ANA bid extras. initialize must run first, because
 * it injects the view provider. The adManagerAdView and adManagerAdRequest fields are first set in
 * sendDfpAdRequest and are read later by the listener and by the late-banner path.
 */
package ai.brireno.medialabads2.banners.internal.mediation.dfp

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.banners.internal.AdLoader
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.di.BannerComponent

import android.graphics.Color
import android.location.Location
import android.os.Bundle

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

import ai.brireno.medialabads2.data.AdSize as BrireNoAdSize

internal class AdLoaderDfp : AdLoader() {

  companion object {
    private const val TAG = " AdLoaderDfp"
  }

  @Inject
  internal lateinit var adManagerAdViewProvider: Provider<AdManagerAdView>
  /**
   * Replaced on every sendDfpAdRequest, so the listener and the late-banner path always see the
   * view from the most recent request.
   */
  private lateinit var adManagerAdView: AdManagerAdView
  private lateinit var adManagerAdRequest: AdManagerAdRequest

  private val dfpAdListener = object : AdListener() {
    override fun onAdLoaded() {
      super.onAdLoaded()

      // The JSON is taken from the most recent request, so it describes the targeting that
      // produced this banner.
      mediationBannerLoaded(
        AdManagerAdViewWrapper(adManagerAdView),
        this@AdLoaderDfp.getCustomTargetingExtraJson()
      )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
      super.onAdFailedToLoad(error)

      mediationBannerFailed(
        error.code,
        this@AdLoaderDfp.getCustomTargetingExtraJson()
      )
    }
  }

  /**
   * Adds the custom event extras of [adRequest] to [jsonObject], keyed by the custom event class name.
   */
  private fun addCustomEventExtrasToJson(adRequest: AdManagerAdRequest, jsonObject: JsonObject) {
    val bundleContainer = JsonObject()
    adRequest.getCustomEventExtrasBundle(AnaCustomEventBanner::class.java)?.let { bundle ->
      bundle.keySet().forEach { key ->
        bundleContainer.addProperty(key, bundle[key]?.toString())
      }
    }
    // An empty object is still added under this key when the request carries no ANA extras bundle,
    // for example when there was no ANA bid.
    jsonObject.add(AnaCustomEventBannerDfp::class.java.canonicalName, bundleContainer)
  }

  private fun getAdRequestBuilderWithCustomTargeting(): AdManagerAdRequest {
    val adRequestBuilder = AdManagerAdRequest.Builder()

    // APS targeting
    apsBid?.let { dtbAdResponse ->
      if (dtbAdResponse.adCount > 0) {
        dtbAdResponse.defaultDisplayAdsRequestCustomParams?.forEach { (key, value) ->
          adRequestBuilder.addCustomTargeting(key, value)
        }
      }
    }

    // Ad unit targeting
    customTargeting.keySet().forEach { key ->
      adRequestBuilder.addCustomTargeting(key, customTargeting.get(key) as String?)
    }
    location?.run { adRequestBuilder.setLocation(this) }

    // ANA targeting
    anaBid?.let { bid ->
      val adExtras = Bundle()
      // Extras read by AnaCustomEventBanner; the width and height are sent in pixels, converted
      // from the dp values of adSize.
      adExtras.putString("ml_ad_unit_id", adUnit.id)
      adExtras.putString("ml_ad_unit_name", adUnitName)
      adExtras.putString("ml_bid_id", bid.id)
      adExtras.putInt(
        "ml_width_px",
        util.getPixelsFromDips(context, adSize.widthDp)
      )
      adExtras.putInt(
        "ml_height_px",
        util.getPixelsFromDips(context, adSize.heightDp)
      )
      adRequestBuilder.addCustomEventExtrasBundle(AnaCustomEventBanner::class.java, adExtras)
      adRequestBuilder.addCustomTargeting("w_ana_bid_id", bid.id)
      // Each targeting value is read with asString, so every entry in targetingJson must be a JSON
      // primitive.
      bid.targetingJson
        ?.keySet()
        ?.forEach {
          adRequestBuilder.addCustomTargeting(
            it,
            bid.targetingJson!!.get(it).asString
          )
        }
    }
    return adRequestBuilder.build()
  }

  private fun getConvertAdSize(): AdSize {
    // Only BANNER and MEDIUM_RECTANGLE have a matching size; any other size falls back to the
    // 320x50 BANNER size.
    return when (adSize) {
      BrireNoAdSize.BANNER -> AdSize.BANNER
      BrireNoAdSize.MEDIUM_RECTANGLE -> AdSize.MEDIUM_RECTANGLE
      else -> AdSize.BANNER
    }
  }

  /**
   * Reads adManagerAdRequest, so it is valid only after sendDfpAdRequest has built a request. The
   * "custom_targeting" object is omitted when the request has no targeting.
   */
  private fun getCustomTargetingExtraJson(): JsonObject {
    val customTargetingExtras = JsonObject()
    addCustomEventExtrasToJson(adManagerAdRequest, customTargetingExtras)
    val userTargeting = JsonObject()
    adManagerAdRequest.customTargeting.keySet().forEach { key ->
      userTargeting.addProperty(key, adManagerAdRequest.customTargeting.get(key)?.toString())
    }
    if (userTargeting.size() > 0) {
      customTargetingExtras.add("custom_targeting", userTargeting)
    }
    return customTargetingExtras
  }

  private fun sendDfpAdRequest() {
    adManagerAdView = adManagerAdViewProvider.get()
    adManagerAdView.run {
      adUnitId = adUnit.id
      setAdSizes(getConvertAdSize())
      setBackgroundColor(Color.TRANSPARENT)
      layoutParams = createLayoutParams()
      adListener = dfpAdListener
    }

    adManagerAdRequest = getAdRequestBuilderWithCustomTargeting()

    // The timeout is scheduled only when it is positive and an ANA bid exists; a null or 0 timeout
    // schedules nothing.
    if (adUnit.adServerTimeoutMilliseconds != null) {
      val timeout = adUnit.adServerTimeoutMilliseconds!!.toLong()
      if (timeout > 0 && anaBid != null) {
        handler.postDelayed(timeoutHandler, timeout)
      }
    }

    // An overlapping request is logged and tracked but not blocked, and the new load still
    // proceeds.
    if (adRequestInProgress) {
      logger.e(TAG, "ad request already in progress")
      trackEvent("Mediation Ad Attempt Overlap")
    }
    adRequestInProgress = true
    adManagerAdView.loadAd(adManagerAdRequest)
  }

  override fun destroy() {
    super.destroy()
    // The guard covers the case where destroy runs before any request has created a view.
    if (::adManagerAdView.isInitialized) {
      adManagerAdView.destroy()
    }
  }

  override fun initialize(component: BannerComponent, adViewId: String, adLoaderListener: AdLoaderListener) {
    // Fills the injected fields, such as adManagerAdViewProvider, before the base class
    // initialization runs.
    component.inject(this)
    super.initialize(component, adViewId, adLoaderListener)
  }

  override fun loadAd(anaBid: AnaBid?, apsBid: DTBAdResponse?, location: Location?) {
    logger.v(TAG, "loadAd")
    this.location = location

    // The late banner is delivered in place of a new request, and the passed anaBid and apsBid are
    // ignored on this call.
    if (adLoadedAfterTimeout) {
      logger.d(TAG, "Returning ad that loaded after timeout")
      val bannerView = AdManagerAdViewWrapper(adManagerAdView)
      adLoaderListener?.onAdLoaded(bannerView, getCustomTargetingExtraJson())
      trackEvent("Mediation Ad Rendered After Timeout")
      adRequestInProgress = false
    } else {
      this.anaBid = anaBid
      this.apsBid = apsBid
      if (!this.handleDirectRender(anaBid)) {
        sendDfpAdRequest()
      }
    }

    // Both flags are cleared on every call, so a late banner is handed out at most once.
    adRequestTimedOut = false
    adLoadedAfterTimeout = false
  }

  override fun setAdServer() {
    setAdServer(AdServer.DFP)
  }
}

/*
 * Handles the result of one APS bid request for an AdBaseController. It measures elapsed uptime,
 * sends tracking events and then hands control back by calling callAdLoader on the controller. On
 * success it first stores the response in apsBid. The response's price point for the controller's
 * DTB size is converted to a bid value for tracking.
 */
package ai.brireno.medialabads2.base

import android.os.SystemClock
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse

/**
 * Callback for one APS bid request; startUptimeMillis is the uptime when the request began, so
 * each outcome reports elapsed time from it.
 */
internal class ApsBidCallback constructor(
  private val controller: AdBaseController,
  private val startUptimeMillis: Long
): DTBAdCallback {
  override fun onSuccess(dtbAdResponse: DTBAdResponse) {
    controller.logger.v(TAG_CLASS, "getApsBidAndRequestAd - success: $dtbAdResponse")
    // Uptime clock, not wall clock, so the duration is unaffected by system time changes.
    val apsBidDurationMillis = SystemClock.uptimeMillis() - startUptimeMillis

    // Price point for the controller's own DTB ad size, read from this response.
    val apsBidPricePoint = dtbAdResponse.getPricePoints(controller.dtbAdSize)
    val apsBidValue = controller.extractApsBidValue(apsBidPricePoint)
    controller.logger.v(TAG_CLASS, "apsBidPricePoint: $apsBidPricePoint, apsBidValue = $apsBidValue")

    controller.trackEvent(
      eventName = "APS Bid Nomination",
      durationMillis = apsBidDurationMillis,
      apsBidPricePoint = apsBidPricePoint,
      apsBidValue = apsBidValue
    )
    // The positional true is the success flag; onFailure sends the same event name with false.
    controller.trackEvent(
      "APS Request Completed",
      true,
      durationMillis = apsBidDurationMillis
    )

    // A bid arriving after the controller is destroyed is only tracked as late; storing it or
    // loading an ad then would act on a dead controller.
    if (!controller.isDestroyed) {
      controller.apsBid = dtbAdResponse
      controller.callAdLoader()
    } else {
      controller.logger.e(TAG_CLASS, "getApsBidAndRequestAd - bid late")
      controller.trackEvent("APS Bid Late")
    }
  }

  /**
   * Failure also ends the bid step: unless destroyed, the error is stored and the ad loader still
   * runs, so the ad request proceeds without a bid.
   */
  override fun onFailure(adError: AdError) {
    controller.logger.d(
      TAG_CLASS,
      "getApsBidAndRequestAd - failure: ${adError.code} - ${adError.message}"
    )
    // Same uptime measure as on success: a request begun at 10000 ms that fails at 10350 ms
    // reports 350 ms in both events below.
    val apsBidDurationMillis = SystemClock.uptimeMillis() - startUptimeMillis

    // The error code is the second positional argument here.
    controller.trackEvent(
      "APS Request Failed",
      adError.code,
      errorMessage = adError.message,
      durationMillis = apsBidDurationMillis
    )
    controller.trackEvent(
      "APS Request Completed",
      false,
      durationMillis = apsBidDurationMillis
    )

    if (!controller.isDestroyed) {
      controller.apsError = adError
      controller.callAdLoader()
    }
  }
}

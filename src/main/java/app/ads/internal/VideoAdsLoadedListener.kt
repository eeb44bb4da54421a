/*
 * Receives the IMA AdsLoader's result for a video ad request and stores the loaded AdsManager on
 * the controller. A load that arrives after a timeout is discarded by destroying the manager.
 * Otherwise the request is completed as successful and tracked, error and event listeners are
 * attached with a new reference time, and the manager is initialized with default rendering
 * settings.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.VideoAdController
import ai.brireno.medialabads2.video.internal.VideoAdEventListener
import android.os.SystemClock
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

internal class VideoAdsLoadedListener(private val controller: VideoAdController) : AdsLoader.AdsLoadedListener {
    companion object {
        /**
         * Drops the ad request and tracks the error. The elapsed time is measured from
         * requestTimeMs, when the listeners were attached, not from the original request.
         */
        private fun reportAdError(controller: VideoAdController, requestTimeMs: Long, event: AdErrorEvent) {
            controller.logger.e("VideoAdController", "Ad Error: ${event.error.message}")
            controller.logger.e("VideoAdController", "AdsManager error: ${event.error}")
            // Something went wrong, so drop the ad request.
            controller.dropAdRequest()
            controller.trackEvent(
                event = "Video Ads Manager Error",
                errorCode = event.error.errorCode,
                errorMsg = event.error.message.toString(),
                timeToError = SystemClock.uptimeMillis() - requestTimeMs
            )
        }
    }

    override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent) {
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        controller.adsManager = adsManagerLoadedEvent.adsManager

        // A late load is discarded here, with no completion or tracking event.
        if (controller.timedOut) {
            controller.logger.d("VideoAdController", "onAdsManagerLoaded after timeout")
            controller.destroyAdsManager()
            return
        }
        controller.logger.v("VideoAdController", "onAdsManagerLoaded")
        controller.completeAdRequest(true)
        // Measured from adRequestTimeMillis, so this is load time. For example, a request at 1000
        // ms uptime and a load at 1800 ms give 800.
        controller.trackEvent(
            event = "Video Ads Manager Initialized",
            timeToError = SystemClock.uptimeMillis() - controller.adRequestTimeMillis
        )
        // New baseline taken after completion. Later error and event timings are measured from
        // this point.
        val requestTimeMs = SystemClock.uptimeMillis()

        // Attach event and error event listeners.
        controller.adsManager?.let { 
            it.addAdErrorListener { event -> reportAdError(controller, requestTimeMs, event) }
            it.addAdEventListener(VideoAdEventListener(controller, requestTimeMs))
        }

        // Initialize the ads manager.
        val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
        controller.adsManager?.init(adsRenderingSettings)
        // Set even if adsManager was null and the init call above was skipped.
        controller.renderingSettingsApplied = true
    }
}

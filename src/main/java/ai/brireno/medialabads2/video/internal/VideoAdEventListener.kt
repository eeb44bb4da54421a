/*
 * Turns IMA ad events into state changes on a VideoAdController, calls to its in-stream listener
 * and timed analytics events. Each event other than AD_PROGRESS is logged and stored as the
 * controller's last event type. LOADED starts the ads manager unless the controller has already
 * timed out. STARTED records the start time that the skip, quartile and completion timings are
 * measured from, and ALL_ADS_COMPLETED tears the ads manager down. requestTimeMillis must be a
 * SystemClock.uptimeMillis reading, because it is subtracted from later readings of the same
 * clock.
 */
package ai.brireno.medialabads2.video.internal

import android.os.SystemClock
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType

internal class VideoAdEventListener(
    private val controller: VideoAdController,
    private val requestTimeMillis: Long
) : AdEventListener {
    // Updates the controller's state and tracks analytics for each IMA ad event.
    override fun onAdEvent(adEvent: AdEvent) {
        // AD_PROGRESS arrives many times during playback, so it skips the usual logging and does
        // not overwrite lastEventType; it is logged only when printProgress is set.
        if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
            controller.logger.d("VideoAdController", "Event: ${adEvent.type}")
            controller.logger.v("VideoAdController - ${controller.hashCode()}", "AdEvent: ${adEvent.type}")
            controller.lastEventType = adEvent.type
        } else if (VideoAdController.printProgress) {
            controller.logger.d("VideoAdController", "Event: ${adEvent.type}")
        }
        when (adEvent.type) {
            AdEventType.LOADED -> {
                controller.setLoading(false)
                // A load that arrives after the timeout is discarded. The listener is detached
                // first so the torn-down manager sends this controller no more events, and the
                // return keeps the manager from starting.
                if (controller.timedOut) { // Already timed out.
                    controller.logger.d("VideoAdController", "AdEventType.LOADED after timeout")
                    controller.adsManager?.removeAdEventListener(this@VideoAdEventListener)
                    controller.destroyAdsManager()
                    return
                }
                // Muting the overlay here, before start(), puts the muted state in place before
                // the first frame; STARTED later calls unmute() when shouldStartMuted is set.
                if (controller.shouldStartMuted) {
                    controller.muteOverlayView.setMuted(true)
                }
                val adsManager = controller.adsManager
                adsManager?.start()
                controller.inStreamListener?.onVideoAdLoaded(controller.adRequest)
                // Measures from the request to the load; a request at uptime 10_000 that loads at
                // 12_500 reports 2_500 ms.
                val requestTime = SystemClock.uptimeMillis() - requestTimeMillis
                controller.trackEvent("Video Ads Manager Loaded", totalTime = requestTime)
                controller.logger.v("VideoAdController", "Ad manager load time: $requestTime")
            }
            AdEventType.STARTED -> {
                if (controller.shouldStartMuted) {
                    controller.unmute()
                }
                controller.setAdInProgress(true)
                controller.setPaused(false)
                controller.trackImpression()
                controller.inStreamListener?.onVideoAdStarted(controller.adRequest)
                // This start time is the base for every later per-ad timing; SKIPPED at uptime
                // 20_000 after a start at 15_000 reports 5_000 ms.
                controller.adStartedTimeMillis = SystemClock.uptimeMillis()
                // Time from the ad request to the first frame, measured against the controller's
                // own request time and not this listener's requestTimeMillis.
                val timeToPlay = controller.adStartedTimeMillis - controller.adRequestTimeMillis
                val bufferingTime = controller.adStartedTimeMillis - controller.bufferingStartMillis
                // Zeroing lets the next AD_BUFFERING record a new buffering start.
                controller.bufferingStartMillis = 0L
                controller.trackEvent("Video Ads Manager Started", totalTime = timeToPlay)
                controller.trackEvent("Video Ads Manager Buffering Completed", totalTime = bufferingTime)
                controller.logger.v("VideoAdController", "Time to play ad: $timeToPlay")
                controller.logger.v("VideoAdController", "Buffering took $bufferingTime")
            }
            AdEventType.TAPPED -> {
                // Shows the controls and lets both overlays react to the same tap.
                controller.setAdControlsShowing(true)
                controller.playPauseOverlayView.onTapped()
                controller.muteOverlayView.onTapped()
                controller.trackEvent("Video Ads Manager Tapped")
            }
            AdEventType.CLICKED -> {
                controller.trackEvent("Video Ads Manager Clicked")
            }
            AdEventType.CONTENT_PAUSE_REQUESTED -> {
                // The ad break takes over the screen, so content is paused and the controller is
                // marked paused while the ad runs.
                controller.setAdInProgress(true)
                controller.setPaused(true)
                controller.pauseContent()
                controller.trackEvent("Video Ads Manager Content Pause Requested")
            }
            AdEventType.CONTENT_RESUME_REQUESTED -> {
                // Hiding the controls and resuming content hands playback back to the main video.
                controller.setAdInProgress(false)
                controller.setAdControlsShowing(false)
                controller.resumeContent()
                controller.trackEvent("Video Ads Manager Content Resume Requested")
            }
            AdEventType.PAUSED -> {
                controller.trackEvent("Video Ads Manager Paused")
            }
            AdEventType.RESUMED -> {
                controller.setPaused(false)
                controller.trackEvent("Video Ads Manager Resumed")
            }
            AdEventType.SKIPPABLE_STATE_CHANGED -> {
                controller.trackEvent(
                    "Video Ads Manager Skippable State Changed",
                    totalTime = SystemClock.uptimeMillis() - controller.adStartedTimeMillis
                )
            }
            AdEventType.SKIPPED -> {
                controller.trackEvent(
                    "Video Ads Manager Skipped",
                    totalTime = SystemClock.uptimeMillis() - controller.adStartedTimeMillis
                )
            }
            // The quartile events report elapsed time since STARTED; MIDPOINT at 30_000 after a
            // start at 15_000 reports 15_000 ms.
            AdEventType.FIRST_QUARTILE -> controller.trackEvent("Video Ads Manager First Quartile", totalTime = SystemClock.uptimeMillis() - controller.adStartedTimeMillis)
            AdEventType.MIDPOINT -> controller.trackEvent("Video Ads Manager Midpoint", totalTime = SystemClock.uptimeMillis() - controller.adStartedTimeMillis)
            AdEventType.THIRD_QUARTILE -> controller.trackEvent("Video Ads Manager Third Quartile", totalTime = SystemClock.uptimeMillis() - controller.adStartedTimeMillis)
            AdEventType.COMPLETED -> {
                controller.setAdInProgress(false)
                controller.trackEvent("Video Ads Manager Completed", totalTime = SystemClock.uptimeMillis() - controller.adStartedTimeMillis)
            }
            AdEventType.ALL_ADS_COMPLETED -> {
                controller.setAdInProgress(false)
                controller.setAdControlsShowing(false)
                // The ads manager is destroyed before the full-screen exit and the completion
                // callback, so those steps run with no live manager.
                controller.destroyAdsManager()
                controller.exitFullScreenMode()
                controller.inStreamListener?.onVideoAdCompleted(controller.adRequest)
                // A zero start time is taken to mean STARTED never set it, so no ad actually
                // played.
                if (controller.adStartedTimeMillis == 0L) {
                    controller.trackEvent("Video Ads Manager No Ads Played")
                } else {
                    controller.trackEvent(
                        "Video Ads Manager All Completed",
                        totalTime = SystemClock.uptimeMillis() - controller.adStartedTimeMillis
                    )
                }
            }
            AdEventType.AD_BREAK_ENDED -> {
                controller.setPaused(false)
            }
            AdEventType.AD_BUFFERING -> {
                // Only the first buffering event since the last STARTED sets the start, so
                // repeated buffering events keep the earliest time.
                if (controller.bufferingStartMillis == 0L) {
                    controller.bufferingStartMillis = SystemClock.uptimeMillis()
                }
                // Unlike the start-based timings, this measures from the request time passed to
                // this listener.
                controller.trackEvent(
                    "Video Ads Manager Buffering",
                    totalTime = SystemClock.uptimeMillis() - requestTimeMillis
                )
            }
            else -> { // do nothing
            }
        }
    }
}

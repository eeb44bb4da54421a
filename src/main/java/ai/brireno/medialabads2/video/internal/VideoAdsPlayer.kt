/*
 * Implements the VideoAdPlayer that IMA drives, sending its load, play, pause and stop calls to an
 * ExoPlayerDelegate. Each state change the delegate reports goes to every registered IMA callback
 * with the current adMediaInfo, then to the optional state listener, then to analytics. Playing or
 * resuming starts a single progress-tracking coroutine, and pausing, ending or an error cancels
 * it. loadAd sets adMediaInfo, which later callbacks pass back to IMA. The class is marked for
 * main-thread use, and the tracking coroutine runs on the main dispatcher.
 */
package ai.brireno.medialabads2.video.internal

import ai.brireno.medialabads2.analytics.AdUnitAnalytics
import android.content.Context
import android.view.View
import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.ads.internal.VideoAdsLogger

/**
 * [VideoAdPlayer] implementation, controlling [AdMediaInfo]
 */
@MainThread
internal class VideoAdsPlayer(
    context: Context,
    private val listener: VideoAdStateListener? = null
) : VideoAdPlayer, PlayerViewProvider {

    /**
     * List of [VideoAdPlayerCallback] instances registered through [addCallback].
     */
    internal val adCallbacks = ArrayList<VideoAdPlayerCallback>()

    /**
     * Set by injection after construction; a player event that reaches analytics.track before then
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var analytics: AdUnitAnalytics

    private val logEvent = VideoAdsLogger
    /**
     * Holds the running ProgressUpdater coroutine, or null when progress is not being tracked.
     */
    private var trackingJob: Job? = null

    /**
     * The [AdMediaInfo] we're currently playing
     */
    internal var adMediaInfo: AdMediaInfo? = null

    /**
     * While true, loadAd loads nothing and reports the ad as dropped to the listener.
     */
    internal var invalidate = false

    /**
     * Internal player that plays the ad media
     */
    @get:RestrictTo(RestrictTo.Scope.TESTS)
    internal val player: PlayerDelegate = ExoPlayerDelegate(context, object : PlayerDelegateStateListener {
        override fun onBuffering() {
            logEvent(">> onBuffering")
            adCallbacks.forEach { it.onBuffering(adMediaInfo) }
        }

        override fun onEnded() {
            logEvent(">> onEnded")
            // Tracking stops on end, error and pause, so IMA only gets progress polled while media
            // is playing.
            stopTracking()
            adCallbacks.forEach { it.onEnded(adMediaInfo) }
            listener?.onAdCompleted()
            analytics.track("Video Player Completed")
        }

        override fun onError() {
            logEvent(">> onError")
            stopTracking()
            adCallbacks.forEach { it.onError(adMediaInfo) }
            analytics.track("Video Player Error")
        }

        override fun onLoaded() {
            logEvent(">> onAdLoaded")
            adCallbacks.forEach { it.onLoaded(adMediaInfo) }
            listener?.onAdLoaded()
            analytics.track("Video Player Loaded")
        }

        override fun onPause() {
            logEvent(">> onPause")
            stopTracking()
            adCallbacks.forEach { it.onPause(adMediaInfo) }
            listener?.onAdPaused()
            analytics.track("Video Player Paused")
        }

        override fun onPlay() {
            logEvent(">> onPlay")
            // The tracking call comes before the callbacks, so progress tracking is already
            // running when IMA learns playback began.
            startTracking()
            adCallbacks.forEach { it.onPlay(adMediaInfo) }
            listener?.onAdPlaying()
            analytics.track("Video Player Played")
        }

        override fun onResume() {
            logEvent(">> onResume")
            startTracking()
            adCallbacks.forEach { it.onResume(adMediaInfo) }
            listener?.onAdResumed()
            analytics.track("Video Player Resumed")
        }
    })

    /**
     * Start [ProgressUpdater]
     */
    private fun startTracking() {
        // The null check keeps one ProgressUpdater at a time; an onResume after onPlay with no
        // pause between them does not launch a second one.
        if (trackingJob == null) {
            // Each job gets a new scope with its own SupervisorJob; Main.immediate runs the
            // coroutine at once when launch is called from the main thread.
            trackingJob = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).launch {
                ProgressUpdater(this@VideoAdsPlayer).run()
            }
        }
    }

    /**
     * Stop [ProgressUpdater]
     */
    private fun stopTracking() {
        trackingJob?.cancel()
        // Clearing the field lets the next startTracking launch a new job.
        trackingJob = null
    }

    override fun addCallback(videoAdPlayerCallback: VideoAdPlayerCallback?) {
        logEvent("addCallback $videoAdPlayerCallback")
        // Null callbacks are ignored; adding the same callback twice registers it twice, so it
        // receives each event twice.
        if (videoAdPlayerCallback != null) {
            adCallbacks.add(videoAdPlayerCallback)
        }
    }

    override fun getAdProgress(): VideoProgressUpdate {
        // A duration of zero or less means the media length is not known yet, so IMA gets
        // VIDEO_TIME_NOT_READY. Position 5_000 with duration 30_000 reports
        // VideoProgressUpdate(5000, 30000).
        val progress =
            if (player.duration <= 0) {
                logEvent("adProgress NOT_READY ${player.currentPosition} / ${player.duration}")
                VideoProgressUpdate.VIDEO_TIME_NOT_READY
            } else {
                logEvent("adProgress ${player.currentPosition} / ${player.duration}")
                VideoProgressUpdate(player.currentPosition, player.duration)
            }
        return progress
    }

    override val playerView: View
        get() = player.playerView

    override fun getVolume(): Int {
        logEvent("Volume requested")
        return player.volume
    }

    override fun loadAd(info: AdMediaInfo?, api: AdPodInfo?) {
        logEvent("loadAd invalidate:$invalidate")
        // A dropped ad leaves adMediaInfo and the player unchanged.
        if (invalidate) {
            listener?.onAdDropped()
            return
        }
        // A null info is ignored and keeps the previous adMediaInfo.
        info?.let {
            adMediaInfo = it
            val url = it.url
            player.prepareContent(Content(url))
        }
    }

    /**
     * Tells every IMA callback that the main content has finished.
     */
    internal fun mediaCompleted() {
        logEvent("mediaCompleted")
        adCallbacks.forEach {
            it.onContentComplete()
        }
    }

    fun mute() {
        player.mute()
    }

    override fun pauseAd(info: AdMediaInfo?) {
        logEvent("pauseAd")
        player.pause()
    }

    override fun playAd(info: AdMediaInfo?) {
        logEvent("playAd")
        player.play()
    }

    override fun release() {
        logEvent("release")
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).cancel()
        stopTracking()
        // Callbacks are cleared before the player is released, so no event the player raises
        // afterwards reaches IMA.
        adCallbacks.clear()
        player.release()
    }

    override fun removeCallback(videoAdPlayerCallback: VideoAdPlayerCallback?) {
        logEvent("removeCallback $videoAdPlayerCallback")
        if (videoAdPlayerCallback != null) {
            // Removes the first matching registration only.
            adCallbacks.remove(videoAdPlayerCallback)
        }
    }

    override fun stopAd(info: AdMediaInfo?) {
        logEvent("stopAd")
        player.stop()
    }

    fun unmute() {
        player.unmute()
    }
}

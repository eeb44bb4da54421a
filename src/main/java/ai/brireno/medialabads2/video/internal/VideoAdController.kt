/*
 * Runs video ads in a content stream through the IMA SDK. initialize must run first: it stores the
 * lifecycle owner, listener, content player, container and request, creates the ads player and
 * shows a loading spinner. loadAd then starts a single request per instance, pausing content first
 * for a pre-roll and starting a loading timeout. requestAds builds the IMA loader on the current
 * container and asks it for ads. Errors, timeouts and dropped requests all hide the ad and resume
 * content. Lifecycle pause and resume reach the ads manager only while an ad is showing and
 * playback is active, and onDestroy releases everything.
 */
package ai.brireno.medialabads2.video.internal

import ai.brireno.medialabads2.base.AdBaseController
import ai.brireno.medialabads2.data.BundleRequest
import ai.brireno.medialabads2.data.PlaybackMethod
import ai.brireno.medialabads2.data.VideoRequest
import ai.brireno.medialabads2.util.parsePixelsToDp
import ai.brireno.medialabads2.video.ContentPlayer
import ai.brireno.medialabads2.video.VideoAdInStreamListener
import ai.brireno.medialabads2.video.isPreRoll
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.RestrictTo
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.ads.internal.AdRequestBlockedHandler
import app.ads.internal.VideoDtbAdSizeFactory
import app.ads.internal.LoadingSpinnerFactory
import app.ads.internal.LoadingTimeoutCoroutine
import app.ads.internal.MuteViewFactory
import app.ads.internal.PauseAdsManagerAction
import app.ads.internal.PlayPauseViewFactory
import app.ads.internal.ResumeAdsManagerAction
import app.ads.internal.VastUrlResolver
import app.ads.internal.VideoAdsLoadedListener
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Its OnLifecycleEvent methods receive the owner's events from the time initialize registers it
 * until onDestroy removes it.
 */
internal class VideoAdController : AdBaseController(), LifecycleObserver {

    /**
     * Must be injected before initialize, which passes it to the ads player; it is also used for
     * dp conversion, the fullscreen dialog and the IMA loader.
     */
    @Inject
    @Named("video_context")
    internal lateinit var context: Context

    /**
     * The factory object is the lazy initializer. attachProgressBar moves this single spinner
     * between containers.
     */
    private val progressBar by lazy(
        LoadingSpinnerFactory(this)
    )

    /**
     * Added on demand by setAdControlsShowing; onDestroy calls close on it, which creates it if it
     * was never used.
     */
    internal val playPauseOverlayView by lazy(
        PlayPauseViewFactory(this)
    )

    internal val muteOverlayView by lazy(
        MuteViewFactory(this)
    )

    /**
     * Kept as fields so the overriding getters below return the same objects on every read.
     */
    private val adLoaderCallback = VastUrlResolver(this)
    private val dropAdRequestCallback = AdRequestBlockedHandler(this)

    override val callAdLoader: () -> Unit
        get() = adLoaderCallback

    override val dropAdRequest: (Int) -> Unit
        get() = dropAdRequestCallback

    /**
     * Sends the container's current pixel size converted to dp, so a container that has not been
     * laid out yet reports 0 for both. It returns a copy, so adRequest itself keeps its original
     * size fields.
     */
    override fun getBundleRequest(): BundleRequest {
            val request = adRequest
            val width = currentAdPlayerContainer.width.parsePixelsToDp(context)
            val height = currentAdPlayerContainer.height.parsePixelsToDp(context)
            return request.copy(
                widthInDip = width,
                heightInDip = height
            )
    }

    private var lifecycleOwner: LifecycleOwner? = null
    internal var inStreamListener: VideoAdInStreamListener? = null

    private var contentPlayer: ContentPlayer? = null

    @RestrictTo(RestrictTo.Scope.TESTS)
    fun getContentPlayer(): ContentPlayer? = contentPlayer

    /**
     * Set by loadVast; resumeContent reports whether it is non-null.
     */
    internal var adTagUrl: String? = null

    /**
     * Set by initialize and cleared by onDestroy; loadAd returns early while it is false.
     */
    private var initialized = false
    /**
     * Makes loadAd single-shot: once set, it is never cleared.
     */
    private var alreadyUsed = false
    /**
     * Only setLoading changes it, and that call also starts or cancels the timeout job.
     */
    internal var loading = false
        private set
    /**
     * Set when the loading timeout fires and reset to false each time loading starts.
     */
    internal var timedOut = false

    internal var startTimeMillis = 0L
    internal var endTimeMillis = 0L

    /**
     * Assigned in initialize and replaced by switchAdContainer; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var currentAdPlayerContainer: FrameLayout
    /**
     * The container the IMA display container was created on; it is recorded once, when the loader
     * is first built.
     */
    internal var originalAdContainer: FrameLayout? = null
    /**
     * The container that leaving fullscreen moves the views back to.
     */
    private var previousAdContainer: FrameLayout? = null

    /**
     * Changed only through setAdShowing. It decides whether the fullscreen dialog is shown on
     * entry and whether lifecycle events reach the ads manager.
     */
    private var adShowing: Boolean = false
    private var adControlsShowing = false

    /**
     * Created once by createAdsLoader2 and reused by later requests. onDestroy releases it but
     * leaves the field set.
     */
    private var adsLoader: AdsLoader? = null
    internal var adsManager: AdsManager? = null
    internal var adsPlayer: VideoAdsPlayer? = null
    internal lateinit var adRequest: VideoRequest

    /**
     * Cleared by destroyAdsManager before the manager is destroyed, so later lifecycle events stop
     * reaching it.
     */
    internal var adsPlaybackActive = false

    /** Uptime at which the current ad started playing, 0 before any did. */
    internal var adStartedTimeMillis = 0L

    /** Uptime of the first buffering event before the ad started, 0 when none. */
    internal var bufferingStartMillis = 0L

    /** The VAST tag URL (or VAST document) of the current request. */
    internal var vastUrl: String? = null

    internal var renderingSettingsApplied = false

    private var paused = false

    /**
     * Non-null exactly while fullscreen mode is on.
     */
    private var fullScreenDialog: Dialog? = null

    /**
     * When true, the loading spinner is never attached.
     */
    private var testing = false
    /**
     * The pending loading-timeout coroutine; setLoading keeps at most one.
     */
    private var loadingJob: Job? = null
    /**
     * While set, onResume does nothing, so a forced pause survives the owner resuming.
     */
    private var forcePaused = false

    fun isInitialized() = initialized

    fun isLoading() = loading

    fun isAdShowing() = adShowing

    fun isAdControlsShowing() = adControlsShowing

    fun isTesting() = testing

    @RestrictTo(RestrictTo.Scope.TESTS)
    fun setTesting(testing: Boolean) {
        this.testing = testing
    }

    // Audio starts muted only for the no-sound playback methods.
    internal val shouldStartMuted: Boolean
        get() = adRequest.playbackMethod == PlaybackMethod.ON_PAGE_LOAD_NO_SOUND ||
            adRequest.playbackMethod == PlaybackMethod.ON_VIEWPORT_NO_SOUND

    fun initialize(
        lifecycleOwner: LifecycleOwner?,
        inStreamListener: VideoAdInStreamListener? = null,
        contentPlayer: ContentPlayer? = null,
        adPlayerContainer: FrameLayout,
        videoRequest: VideoRequest
    ) {
        this.lifecycleOwner = lifecycleOwner
        this.inStreamListener = inStreamListener
        // Registration happens before the lateinit fields below are set. No lifecycle event is
        // delivered in between because the code runs on one thread.
        lifecycleOwner?.lifecycle?.addObserver(this)
        this.contentPlayer = contentPlayer
        this.currentAdPlayerContainer = adPlayerContainer
        // Areas the ad does not cover show black.
        adPlayerContainer.setBackgroundColor(Color.BLACK)
        this.adRequest = videoRequest
        // When the player reports a dropped ad, the ads manager is destroyed and the playback flag
        // is cleared.
        adsPlayer =
            VideoAdsPlayer(
                context,
                object : VideoAdStateListener {
                    override fun onAdDropped() {
                        destroyAdsManager()
                    }
                }
            )
        initApsSlot(VideoDtbAdSizeFactory)

        // Set before the spinner is attached, so the controller counts as ready while the spinner
        // shows.
        initialized = true
        attachProgressBar(true)
    }

    @Suppress("unused")
    internal fun setFullScreenMode(fullScreen: Boolean) {
        if (fullScreen) {
            if (fullScreenDialog != null) {
                logger.d("VideoAdController", "Already in full screen")
            } else if (adsManager != null || loading) {
                fullScreenDialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                val fullScreenContainer = FrameLayout(context)
                fullScreenContainer.setBackgroundColor(Color.BLACK)
                // switchAdContainer overwrites this with the old container's visibility, so the
                // new container keeps the current shown or hidden state.
                fullScreenContainer.visibility = View.GONE
                fullScreenDialog?.addContentView(
                    fullScreenContainer,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                previousAdContainer = currentAdPlayerContainer
                switchAdContainer(fullScreenContainer)
                if (adShowing) {
                    fullScreenDialog?.show()
                }
            } else {
                logger.d("VideoAdController", "No ads manager. Skipping fullscreen.")
            }
        } else {
            if (fullScreenDialog == null) {
                logger.d("VideoAdController", "Not in full screen")
            } else {
                // Does the same as exitFullScreenMode, except that the toggle event is still
                // tracked below.
                fullScreenDialog?.dismiss()
                fullScreenDialog = null
                previousAdContainer?.let { switchAdContainer(it) }
            }
        }
        trackEvent(
            "Video Toggled Fullscreen",
            fullScreen
        )
    }

    internal fun exitFullScreenMode() {
        val dialog = fullScreenDialog
        if (dialog == null) {
            logger.d("VideoAdController", "Not in full screen")
        } else {
            dialog.dismiss()
            fullScreenDialog = null
            previousAdContainer?.let { switchAdContainer(it) }
        }
    }

    @Suppress("unused")
    internal fun switchAdContainer(newAdContainer: FrameLayout) {
        val oldAdContainer = currentAdPlayerContainer
        currentAdPlayerContainer = newAdContainer
        newAdContainer.setBackgroundColor(Color.BLACK)
        // Walking from the last index down keeps the remaining indices valid during removal, and
        // inserting at 0 keeps the original order. For children A, B, C: C moves to give [C], then
        // B gives [B, C], then A gives [A, B, C].
        for (i in oldAdContainer.childCount-1 downTo 0) {
            val view = oldAdContainer.getChildAt(i)
            oldAdContainer.removeView(view)
            newAdContainer.addView(view, 0)
        }
        newAdContainer.visibility = oldAdContainer.visibility
        trackEvent(
            "Video Switched Ad Container",
        )
    }

    @Suppress("unused")
    internal fun switchContentPlayer(contentPlayer: ContentPlayer) {
        // Requests already made read this field each time IMA polls progress, so they use the new
        // player. A request made while no player was set has no progress provider, though.
        this.contentPlayer = contentPlayer
        trackEvent(
            "Video Switched Content Player",
        )
    }

    internal fun requestAds(adTagUrl: String) {
        // Any previous manager is destroyed first, so at most one ads manager exists at a time.
        destroyAdsManager()
        createAdsLoader2()

        // Request video ads.
        val request = ImaSdkFactory.getInstance().createAdsRequest()
        request.adTagUrl = adTagUrl
        attachContentProgressProvider(request)
        logger.d("VideoAdController", "Requesting Ads... [$adTagUrl]")
        adsLoader?.requestAds(request)
    }

    private fun attachMuteView() {
        // A 30 dp square at the bottom start corner, 16 dp from the bottom and 6 dp from the left.
        // It is skipped if the view is already a child.
        if (!currentAdPlayerContainer.children.contains(muteOverlayView)) {
            val layoutParams = FrameLayout.LayoutParams(
                util.getPixelsFromDips(context, 30),
                util.getPixelsFromDips(context, 30),
                Gravity.START or Gravity.BOTTOM
            )
            layoutParams.bottomMargin = util.getPixelsFromDips(context, 16)
            layoutParams.leftMargin = util.getPixelsFromDips(context, 6)
            currentAdPlayerContainer.addView(muteOverlayView, layoutParams)
        }
    }

    private fun createAdsLoader2() {
        // Only the first call builds the loader. The IMA display container stays bound to the
        // container that is current at that moment.
        if (adsLoader == null) {
            val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
            val adsContainer = currentAdPlayerContainer
            // Inserted at index 0 so the player view sits beneath the spinner and any overlays
            // added later.
            adsContainer.addView(adsPlayer?.playerView, 0)
            val adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adsContainer, adsPlayer)
            originalAdContainer = adsContainer
            adsContainer.setOnHierarchyChangeListener(
                VideoAdControllerSetUpOriginalAdVideoContainerClosure(this)
            )
            adsLoader =
                ImaSdkFactory.getInstance().createAdsLoader(context, imaSdkSettings, adDisplayContainer)

            // Loader errors go to onAdLoaderError, and loaded ads go to VideoAdsLoadedListener.
            adsLoader?.addAdErrorListener { event -> onAdLoaderError(event) }
            adsLoader?.addAdsLoadedListener(VideoAdsLoadedListener(this))
        }
    }

    /**
     * Reports the content player's position and duration in milliseconds, or VIDEO_TIME_NOT_READY
     * when no content player is set.
     */
    private fun getContentProgressUpdate(): VideoProgressUpdate =
        contentPlayer?.let {
            val contentProgress = it.contentProgress
            VideoProgressUpdate(contentProgress.positionMillis, contentProgress.durationMillis)
        } ?: VideoProgressUpdate.VIDEO_TIME_NOT_READY

    private fun attachContentProgressProvider(request: AdsRequest) {
        // The provider is attached only if a content player exists when the request is built.
        if (contentPlayer != null) {
            request.setContentProgressProvider {
                getContentProgressUpdate()
            }
        }
    }

    /**
     * Returns to content the same way dropAdRequest does, then reports the IMA error code number
     * as a failed request.
     */
    private fun onAdLoaderError(event: AdErrorEvent) {
        logger.d("VideoAdController", "Ad Error: ${event.error.message}")
        logger.e("VideoAdController", "AdsLoader error: ${event.error}")
        setLoading(false)
        setAdShowing(false)
        attachProgressBar(false)
        resumeContent()
        trackEvent(
            "Video Ads Loader Error",
            event.error.errorCode,
            event.error.message.toString()
        )
        completeAdRequest(false, code = event.error.errorCode.errorNumber)
    }

    /**
     * Cleared at the start of each load and reported when the controller is destroyed.
     */
    internal var lastEventType: AdEvent.AdEventType? = null

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Time in uptime milliseconds since the base class's request time.
        val readyToMountTime = SystemClock.uptimeMillis() - adRequestTimeMillis
        logger.v(
            "VideoAdController - ${this.hashCode()}",
            "onDestroy - last event: $lastEventType, time to destroy: $readyToMountTime"
        )

        if (loading) {
            trackEvent(
                "Video Destroyed While Loading",
                timeMillis = readyToMountTime
            )
            logger.v("VideoAdController", "Time to destroy: $readyToMountTime")
        }

        isDestroyed = true
        initialized = false
        // Cancels the timeout job first, so doOnLoadingTimeOut cannot run after teardown.
        setLoading(false)
        attachProgressBar(false)
        lifecycleOwner?.lifecycle?.removeObserver(this)
        playPauseOverlayView.close()
        muteOverlayView.close()
        adsLoader?.release()
        destroyAdsManager()
        adsPlayer?.release()
        // Nulling the player turns later onError and onComplete calls into no-ops.
        adsPlayer = null
        currentAdPlayerContainer.removeAllViews()
        trackEvent(
            "Video Destroyed",
            null,
            null,
            null,
            lastEventType?.name,
            timeMillis = readyToMountTime
        )
    }

    @RestrictTo(RestrictTo.Scope.TESTS, RestrictTo.Scope.LIBRARY)
    internal fun setLoading(loading: Boolean) {
        this.loading = loading
        if (loading) {
            loadingJob?.cancel()
            loadingJob = null
            timedOut = false
            adsPlayer?.invalidate = false
            loadingJob = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).launch(
                block = LoadingTimeoutCoroutine(this)
            )
        } else {
            loadingJob?.cancel()
            loadingJob = null
        }
    }

    // Runs when the loading timeout elapses before the ad request finished.
    internal fun doOnLoadingTimeOut() {
        logger.v("VideoAdController", "Timeout")
        // The player's invalidate flag is raised before the request is dropped and reported as
        // failed.
        timedOut = true
        adsPlayer?.invalidate = true
        trackEvent("Video Timed Out")
        dropAdRequest()
        completeAdRequest(false)
    }

    /**
     * Clears loading, which cancels the timeout, hides the ad and spinner, then resumes content.
     */
    internal fun dropAdRequest() {
        setLoading(false)
        setAdShowing(false)
        attachProgressBar(false)
        resumeContent()
    }

    /**
     * Adds a centred 80 dp play/pause overlay, with the mute overlay, only when the play/pause
     * overlay is not already a child. Hiding removes both overlays and resets their state.
     */
    fun setAdControlsShowing(showing: Boolean) {
        adControlsShowing = showing
        if (adControlsShowing) {
            if (currentAdPlayerContainer.indexOfChild(playPauseOverlayView) == -1) {
                val layoutParams = FrameLayout.LayoutParams(
                    util.getPixelsFromDips(context, 80),
                    util.getPixelsFromDips(context, 80),
                    Gravity.CENTER
                )
                currentAdPlayerContainer.addView(playPauseOverlayView, layoutParams)
                attachMuteView()
            }
        } else {
            currentAdPlayerContainer.removeView(playPauseOverlayView)
            currentAdPlayerContainer.removeView(muteOverlayView)
            playPauseOverlayView.resetState()
            muteOverlayView.resetState()
        }
    }

    private fun attachProgressBar(attach: Boolean) {
        (progressBar.parent as? ViewGroup)?.removeView(progressBar)
        if (attach && !testing) {
            currentAdPlayerContainer.addView(progressBar)
        }
    }

    private fun setAdShowing(adShowing: Boolean) {
        this.adShowing = adShowing
        // The container is made GONE, not INVISIBLE, so a hidden ad takes up no layout space.
        if (this.adShowing) {
            fullScreenDialog?.show()
            currentAdPlayerContainer.visibility = View.VISIBLE
        } else {
            fullScreenDialog?.hide()
            currentAdPlayerContainer.visibility = View.GONE
        }
    }

    /**
     * While an ad is in progress its container shows and lifecycle pause/resume reach the ads
     * manager.
     */
    internal fun setAdInProgress(inProgress: Boolean) {
        adsPlaybackActive = inProgress
        setAdShowing(inProgress)
    }

    internal fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    /**
     * Unmutes through the mute overlay, whose listener unmutes the player.
     */
    internal fun unmute() {
        muteOverlayView.setMuted(false)
    }

    /**
     * Requests the ads of a VAST tag URL.
     */
    internal fun loadVast(vastUrl: String) {
        adTagUrl = vastUrl
        requestAds(vastUrl)
    }

    internal fun destroyAdsManager() {
        logger.v("VideoAdController", "destroyAdsManager - $adsManager")
        // Cleared before destroy so that pause and resume stop reaching a manager that is being
        // torn down.
        adsPlaybackActive = false
        adsManager?.destroy()
        adsManager = null
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Content controls are hidden whenever an ad is showing. The manager is resumed only while
        // playback is active.
        if (!forcePaused) {
            if (adShowing) {
                contentPlayer?.hidePlayerControls()
                val resumeAdsManago = ResumeAdsManagerAction(this)
                if (adsPlaybackActive) {
                    resumeAdsManago()
                }
            }
        }
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // This path has no forcePaused check, so a forced pause always goes through.
        if (adShowing) {
            val pauseAdsManago = PauseAdsManagerAction(this)
            if (adsPlaybackActive) {
                pauseAdsManago()
            }
        }
    }

    internal fun forcePause() {
        forcePaused = true
        onPause()
    }

    internal fun clearForcedPause() {
        forcePaused = false
        // Replays onResume only when the owner is currently RESUMED. Without an owner, nothing
        // resumes.
        if (lifecycleOwner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
            onResume()
        }
    }

    /**
     * Unlike onComplete, nothing is tracked here.
     */
    fun onError() {
        adsPlayer?.mediaCompleted()
    }

    fun onComplete() {
        adsPlayer?.mediaCompleted()
        trackEvent("Video Content Completed")
    }

    internal fun pauseContent() {
        trackEvent("Video Content Paused")
        contentPlayer?.pauseContent()
    }

    internal fun resumeContent() {
        val readyToMountTime = SystemClock.uptimeMillis() - adRequestTimeMillis
        trackEvent(
            "Video Content Resumed",
            null,
            null,
            null,
            (adTagUrl != null).toString(),
            timeMillis = readyToMountTime
        )
        contentPlayer?.resumeContent()
        logger.v("VideoAdController", "Time to resume content: $readyToMountTime")
    }

    internal fun loadAd() {
        logger.v("VideoAdController - ${this.hashCode()}", "loadAd")
        // An uninitialized call returns before alreadyUsed is set, so it does not use up the
        // instance.
        if (!initialized) {
            logger.d("VideoAdController", "Controller hasn't been initialized")
            return
        }
        if (alreadyUsed) {
            logger.d("VideoAdController", "VideoAdController instance already used")
            return
        }
        // Set before the loading check, so every call after the first returns at the check above.
        alreadyUsed = true
        if (loading) {
            logger.d("VideoAdController", "Ad request already in progress")
            trackEvent("Ad Attempt Pending")
            return
        }

        // Content is paused before loading starts, so a pre-roll can take its place.
        if (adRequest.isPreRoll) {
            trackEvent("Video Content Paused")
            contentPlayer?.pauseContent()
        }

        setLoading(true)
        lastEventType = null
        startAdRequest(context)
    }

    override fun resetState(success: Boolean) {}

    companion object {
        internal var printProgress = false
    }
}

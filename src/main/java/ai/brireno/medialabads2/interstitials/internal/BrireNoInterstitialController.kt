/*
 * Drives one interstitial ad unit through a state machine. loadAd moves it from IDLE to LOADING
 * and starts a request. The loader listener and resetState then move it to LOADED or back to IDLE,
 * showAd shows the ad only if the count, interval and probability checks pass, and dismissal
 * returns it to IDLE. Loads and targeting requested before initialize are held and applied when
 * initialize finishes. Show and action counts live in a companion map keyed by ad unit name, so
 * every controller for the same unit shares them.
 */
package ai.brireno.medialabads2.interstitials.internal

import ai.brireno.medialabads2.analytics.AdRevenueInfo
import ai.brireno.medialabads2.base.AdBaseController
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.interstitials.BrireNoInterstitial
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialCache
import ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker
import android.app.Activity
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.JsonObject
import javax.inject.Inject
import javax.inject.Named
import kotlin.random.Random
import app.ads.internal.DtbVideoSizeFactory
import app.ads.internal.InterstitialCounts

// Rounds a millisecond duration to the nearest whole second, still expressed in milliseconds
fun Long.roundMsToSeconds(): Long {
  // Integer division rounds half up: 1499 becomes 1999 / 1000 * 1000 = 1000, and 1500 becomes
  // 2000.
  return (this + 500) / 1000 * 1000
}

class BrireNoInterstitialController : AdBaseController(), LifecycleObserver {

  /**
   * Only this class writes the state: loadAd sets LOADING, resetState sets LOADED or IDLE, the
   * displayed callback sets DISPLAYING, and destroy sets DESTROYED, which makes loadAd return
   * early.
   */
  enum class State {
    IDLE, // On creation, after an ad fails to load or after an ad is dismissed
    LOADING,
    LOADED,
    DISPLAYING,
    DESTROYED,
  }

  @Inject
  @Named("main_handler")
  internal lateinit var handler: Handler

  @Inject
  internal lateinit var interstitialLoader: InterstitialLoader

  @Inject
  internal lateinit var random: Random

  @Inject
  internal lateinit var anaInterstitialCache: AnaInterstitialCache

  internal lateinit var listener: BrireNoInterstitial.InterstitialListener
  private lateinit var activity: Activity
  /**
   * Set by loadAd before initialize; initialize clears it and performs that single load.
   */
  private var pendingLoad = false
  internal var isInitialized = false

  @get:RestrictTo(RestrictTo.Scope.TESTS)
  internal var state = State.IDLE
    private set

  private lateinit var interstitialCounts: InterstitialCounts
  private var adTrigger: String? = null
  /**
   * Uptime when the ad was displayed; subtracted on dismissal to get the display duration.
   */
  private var displayStartTime = 0L
  private var minRefreshInterval = 0L
  /**
   * Holds targeting set before initialize; it is copied into customTargeting during initialize and
   * is not cleared.
   */
  private val pendingCustomTargeting = mutableMapOf<String, String>()

  /**
   * The observer is only registered in initialize, so activity is already assigned when this runs.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  private fun onDestroy() {
    destroy()
    interstitialLoader.onDestroy(activity)
    anaInterstitialCache.clear()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  private fun onPause() {
    interstitialLoader.onPause(activity)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  private fun onResume() {
    interstitialLoader.onResume(activity)
  }

  private fun shouldShowAd(): Boolean {
    // Example: interval 30000, last shown at uptime 100000, now 110000 gives 30000 - 10000 = 20000
    // ms left; with no recorded show it is 0.
    val timeRemaining = (interstitialCounts.lastShownTimeMillis()
      ?.let {
        minRefreshInterval - (SystemClock.uptimeMillis() - it)
      } ?: 0L).coerceAtLeast(0)

    // Example: minimum 3 actions with 1 counted leaves 2; a missing minimum needs none.
    val actionsNeeded = ((adUnit.interstitialMinimumActions ?: 0)
        - interstitialCounts.actionCountSinceShown()).coerceAtLeast(0)
    val randomDouble = random.nextDouble()
    // With no probability configured the threshold is 1.0, and nextDouble is below 1.0, so this
    // check passes.
    val show = timeRemaining <= 0 && actionsNeeded <= 0 &&
        randomDouble < (adUnit.interstitialProbability ?: 1.0)
    logger.v(
      "BrireNoInterstitialController",
      "shouldShowAd - timeRemaining: $timeRemaining, actionsNeeded: $actionsNeeded, " +
          "randomDouble: $randomDouble, show: $show"
    )
    return show
  }

  /**
   * Forwards the error to the app listener without changing state.
   */
  override val dropAdRequest: (Int) -> Unit = { errorCode ->
    listener.onLoadFailed(errorCode)
  }

  /**
   * Clears both bids; a failed request goes back to IDLE so loadAd can try again.
   */
  override fun resetState(success: Boolean) {
    anaBid = null
    apsBid = null
    state = if (success) State.LOADED else State.IDLE
  }

  override val callAdLoader: () -> Unit = InterstitialAdLoaderCallback(this)

  /**
   * Turns loader events into state changes, analytics events and calls on the app listener.
   */
  private val loaderListener = object : InterstitialLoader.InterstitialLoaderListener {
    override fun onAdDisplayFailed(errorCode: Int, extraJson: JsonObject?) {
      // Returning to IDLE lets a later loadAd start a new request.
      state = State.IDLE
      listener.onAdDisplayFailed(errorCode)
      logger.v("BrireNoInterstitialController", "onAdDisplayFailed $errorCode")
    }

    override fun onInterstitialClicked() {
      listener.onInterstitialClicked()
      trackEvent("Interstitial Clicked")
      logger.v("BrireNoInterstitialController", "onInterstitialClicked")
      RedirectBlocker.instance?.notifyFullscreenAdClicked()
    }

    override fun onInterstitialDismissed(networkName: String, creativeId: String) {
      // IDLE here lets the next loadAd proceed.
      state = State.IDLE
      listener.onInterstitialDismissed()
      // Example: 4600 ms on screen is reported as 5000.
      val displayedTime = SystemClock.uptimeMillis() - displayStartTime
      val displayTime = displayedTime.roundMsToSeconds()
      trackEvent("Interstitial Dismissed", adTrigger, creativeId, null, null, networkName, null, displayTime)
      logger.v(
        "BrireNoInterstitialController", "onInterstitialDismissed - networkName: $networkName, " +
            "displayed time: $displayedTime, " +
            "rounded: $displayTime"
      )
      RedirectBlocker.instance?.isFullscreenAdDisplayed = false
    }

    override fun onInterstitialDisplayed(networkName: String, creativeId: String) {
      state = State.DISPLAYING
      listener.onInterstitialDisplayed()
      displayStartTime = SystemClock.uptimeMillis()
      trackEvent("Interstitial Displayed", adTrigger, creativeId, null, null, networkName)
      logger.v(
        "BrireNoInterstitialController", "onInterstitialDisplayed - trigger: $adTrigger, networkName: $networkName"
      )
      RedirectBlocker.instance?.isFullscreenAdDisplayed = true
    }

    override fun onLoadFailed(errorCode: Int, extraJson: JsonObject?) {
      // Reports the failure to completeAdRequest before notifying the app.
      completeAdRequest(false, extraJson, errorCode, null)
      listener.onLoadFailed(errorCode)
      logger.v("BrireNoInterstitialController", "onLoadFailed $errorCode")
    }

    override fun onLoadSucceeded(adRevenueInfo: AdRevenueInfo, extraJson: JsonObject?) {
      completeAdRequest(true, extraJson, adRevenueInfo = adRevenueInfo)
      // Counts successful loads for this ad unit; loadAd compares it with the per-session maximum.
      interstitialCounts.loadCount++
      listener.onLoadSucceeded()
      logger.v("BrireNoInterstitialController", "onLoadSucceeded")
    }

  }

  /**
   * State and loader teardown happen only after initialize, but isDestroyed is set in every case.
   */
  internal fun destroy() {
    if (isInitialized) {
      logger.v("BrireNoInterstitialController", "destroy")
      state = State.DESTROYED
      interstitialLoader.destroy()
    }
    isDestroyed = true
  }

  internal fun initialize(
    activity: Activity,
    component: InterstitialComponent,
    listener: BrireNoInterstitial.InterstitialListener
  ) {
    // Injection must come first because the fields used below are lateinit.
    component.inject(this)
    component.inject(anaBidManager)
    logger.v("BrireNoInterstitialController", "initialize")
    this.activity = activity

    // Reuses existing counts so limits persist across controllers for the same ad unit name.
    interstitialCounts = interstitialCountsMap[adUnitName]
      ?: InterstitialCounts().also {
        interstitialCountsMap[adUnitName] = it
      }

    minRefreshInterval = adUnit.minRefreshIntervalMilliseconds

    (activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
    customTargeting.putAll(pendingCustomTargeting)
    this.listener = listener
    interstitialLoader.initialize(component, loaderListener)
    initApsSlot(DtbVideoSizeFactory)
    // Set before the deferred load below, which would otherwise defer itself again.
    isInitialized = true

    if (pendingLoad) {
      pendingLoad = false
      loadAd()
    }
  }

  internal fun loadAd() {
    if (!isInitialized) {
      Log.e("BrireNoInterstitial", "loadAd - not ready")
      pendingLoad = true
      return
    }

    val maxPerSession = util.jsonLimitValueToInt(adUnit.interstitialMaxPerSession)

    // Example: maximum 2 with loadCount 2 fails with -1; a probability of 0 or less also blocks
    // loading.
    if ((adUnit.interstitialProbability ?: 1.0) <= 0.0 ||
      interstitialCounts.loadCount >= maxPerSession
    ) {
      Log.d("BrireNoInterstitial", "loadAd - max ads already shown")
      trackEvent("Max Ads Displayed", adServer = adServer.toString())
      listener.onLoadFailed(-1)
      return
    }

    // Only IDLE goes on; every other state returns without calling the listener.
    when (state) {
      State.LOADING -> {
        Log.d("BrireNoInterstitial", "loadAd - ad request already in progress")
        return
      }

      State.LOADED, State.DISPLAYING -> {
        Log.d("BrireNoInterstitial", "loadAd - previous ad still active")
        return
      }

      State.DESTROYED -> {
        Log.d("BrireNoInterstitial", "loadAd - destroyed")
        return
      }

      State.IDLE -> {
        Log.v("BrireNoInterstitial", "loadAd")
      }
    }

    // LOADING must be set before startAdRequest because the loader callback skips loading in any
    // other state.
    state = State.LOADING
    pendingLoad = false

    startAdRequest(activity.applicationContext)
  }

  internal fun showAd(trigger: String): Boolean {
    if (!isInitialized) {
      Log.e("BrireNoInterstitial", "Not ready")
      return false
    }
    // Every call after initialize counts as an action, even when no ad is loaded, which moves
    // toward the minimum-actions requirement.
    interstitialCounts.actionCount++
    if (isInitialized && state == State.LOADED) {
      if (shouldShowAd()) {
        Log.v("BrireNoInterstitial", "showAd")
        adTrigger = trigger
        // Restarts the action count and stamps the show time in uptime milliseconds for the next
        // interval check.
        interstitialCounts.actionCount = 0
        interstitialCounts.lastShownTime = SystemClock.uptimeMillis()
        RedirectBlocker.instance?.notifyFullscreenAdWillDisplay()
        adUnitAnalytics.track("Interstitial Triggered")
        interstitialLoader.showAd()
        // The impression is tracked as soon as showing is requested, before the displayed callback
        // arrives.
        trackImpression()
        return true
      }
      Log.d("BrireNoInterstitial", "showAd - requirements not met")
    } else {
      Log.e("BrireNoInterstitial", "showAd - ad not ready")
    }
    return false
  }

  /**
   * Before initialize, values go into the pending map and are merged into customTargeting when
   * initialize runs.
   */
  internal fun addCustomTargetingValue(key: String, value: String) {
    if (isInitialized) {
      customTargeting[key] = value
    } else {
      pendingCustomTargeting[key] = value
    }
  }

  internal fun removeCustomTargetingValue(key: String) {
    if (isInitialized) {
      customTargeting.remove(key)
    } else {
      pendingCustomTargeting.remove(key)
    }
  }

  internal fun clearCustomTargetingValues() {
    if (isInitialized) {
      customTargeting.clear()
    } else {
      pendingCustomTargeting.clear()
    }
  }

  /**
   * Clears counts for all ad units; controllers that already hold a counts object keep using it.
   */
  @RestrictTo(RestrictTo.Scope.TESTS)
  internal fun resetCounts() {
    interstitialCountsMap.clear()
  }

  companion object {
    /**
     * Process-wide and keyed by ad unit name, so it outlives individual controllers.
     */
    private val interstitialCountsMap = mutableMapOf<String, InterstitialCounts>()
  }
}

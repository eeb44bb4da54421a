package ai.brireno.medialabads2.ana

import ai.brireno.medialabads2.banners.internal.AdView
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import android.graphics.Rect
import android.graphics.Region
import android.graphics.RegionIterator
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import javax.inject.Inject
import javax.inject.Named

/**
 * Detects and tracks a view's visibility. Fires the [ViewableListener.onViewed]
 * when the view has been continuously visible for [TrackedView.minViewableTimeMillis].
 *
 * OBSERVABILITY STATES:
 * - Off-screen: The ad is not in the active viewport.
 * - Obstructed: The ad may be in the viewport but is blocked by another view
 * - Onscreen: The ad is in the viewport and not obstructed.
 * - Viewable: The ad has been onscreen for the provided amount of time.
 */
internal class AdsVisibilityTracker {
  /**
   * Visibility states of a tracked view, in increasing order.
   */
  enum class VisibilityState {
    /**
     * Not shown at all
     */
    NOT_SHOWN,

    /**
     * Not on the viewport
     */
    OFF_SCREEN,

    /**
     * On the viewport, but partially obstructed
     */
    OBSTRUCTED,

    /**
     * On the viewport and sufficiently visible
     */
    VISIBLE,

    /**
     * On viewport, in view area for minViewability given time, and loaded
     */
    VIEWED
  }

  /**
   * Tracks a single view.
   */
  inner class TrackedView(
    internal val view: View, internal val minViewablePercent: Float,
    internal val minViewableTimeMillis: Long, internal val listener: ViewableListener?
  ) :
    DefaultLifecycleObserver {
    @Inject
    internal lateinit var friendlyObstructions: ObservableWeakSet<View>
    internal var largestObstruction: View? = null
    private var visibleSinceMillis = 0L
    internal var timeInView = 0L // Duration the View has been visible

    /**
     * if ad is loaded or not
     */
    internal var adLoaded = false
      set(value) {
        field = value
        if (value) {
          // Setting adLoaded to true after the view became VISIBLE starts the timer now. The load
          // moment, not the first visible moment, is the start of counted time.
          if (visibilityState >= VisibilityState.VISIBLE) {
            // A non-zero visibleSinceMillis means a running interval. Restarting it would drop the
            // time already counted in that interval.
            if (visibleSinceMillis == 0L) {
              visibleSinceMillis = SystemClock.elapsedRealtime()
            }
          } else {
            pauseTimer()
          }
        }
      }

    /**
     * Only ever moves to a higher state.
     */
    internal var visibilityState = VisibilityState.NOT_SHOWN
      set(value) {
        // Only a higher state is stored, so after VIEWED a later OBSTRUCTED or OFF_SCREEN leaves
        // visibilityState at VIEWED. The timer logic below uses the incoming value, not the stored
        // field, so it still pauses when the view drops below VISIBLE.
        if (value.ordinal > field.ordinal) {
          field = value
        }
        // Time in view is counted only while the ad is loaded. Before load, visibility changes
        // move the state but never start or pause the timer.
        if (adLoaded) {
          if (value >= VisibilityState.VISIBLE) {
            // reset timer when moving back to visibility
            if (visibleSinceMillis == 0L) {
              visibleSinceMillis = SystemClock.elapsedRealtime()
            }
          } else {
            pauseTimer()
          }
        }

      }

    /**
     * -1 means never measured. The setter keeps the highest percentage seen, so this is a peak
     * value, not the current one.
     */
    internal var percentageOnScreen: Int = -1
      set(value) {
        if (field < value) {
          field = value
        }
      }
    internal var percentageVisible: Int = -1
      set(value) {
        if (field < value) {
          field = value
        }
      }

    private var lifecycleOwner: LifecycleOwner? = null

    fun destroy() {
      lifecycleOwner?.lifecycle?.removeObserver(this)
      lifecycleOwner = null
    }

    internal fun pauseTimer() {
      // Zero marks "not running", so pausing twice adds nothing the second time. Example: started
      // at 1000 and paused at 1600 adds 600 to timeInView.
      if (visibleSinceMillis > 0L) {
        val endTime = SystemClock.elapsedRealtime()
        timeInView += (endTime - visibleSinceMillis) // Track the time in view
        visibleSinceMillis = 0L
      }
    }

    internal val trackViewedRunnable = Runnable {
      // This runs minViewableTimeMillis after the view became sufficiently visible. It is
      // cancelled through handler.removeCallbacks whenever the view drops out of view, so it fires
      // only after continuous visibility.
      notifyViewed(this, this@AdsVisibilityTracker)
    }

    override fun onCreate(owner: LifecycleOwner) {
      // not used
    }

    override fun onDestroy(owner: LifecycleOwner) {
      // not used
    }

    override fun onResume(owner: LifecycleOwner) {
      if (visibleSinceMillis == 0L && adLoaded && sufficientlyVisibleViews.contains(this)) {
        visibleSinceMillis = SystemClock.elapsedRealtime()
      }
    }

    override fun onPause(owner: LifecycleOwner) {
      pauseTimer()
    }

    override fun onStart(owner: LifecycleOwner) {
      // not used
    }

    override fun onStop(owner: LifecycleOwner) {
      // not used
    }

    private fun registerLifecycleObserver(trackedView: TrackedView) {
      val lifecycle = ViewTreeLifecycleOwner.get(trackedView.view)
      trackedView.lifecycleOwner = lifecycle
      lifecycle?.lifecycle?.addObserver(trackedView)
    }

    init {
      // Registration is posted, so the lifecycle owner is looked up after the view has had a
      // chance to join a tree that has one. If none is found, lifecycleOwner stays null and
      // onResume and onPause never drive the timer.
      view.post {
        registerLifecycleObserver(this)
      }
    }

  }

  /**
   * Counts tracked views per ViewTreeObserver. The layout and scroll listeners are added once when
   * a count goes from 0 to 1, and removed when it returns to 0.
   */
  private val viewTreeObserverCounts = LinkedHashMap<ViewTreeObserver, Int>()

  /**
   * All views being visibility-checked not yet currently visible.
   */
  private val insufficientlyVisibleViews = HashSet<TrackedView>()

  /**
   * All visible views.
   */
  private val sufficientlyVisibleViews = HashSet<TrackedView>()

  @Inject
  @Named("main_handler")
  internal lateinit var handler: Handler

  @Inject
  internal lateinit var logger: BrireNoAdUnitLog

  private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
    scheduleVisibilityCheckOnLayout(this)
  }

  private val scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
    scheduleVisibilityCheckOnScroll(this)
  }

  private val attachStateChangeListener = object : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
      // The view's tag is set to its TrackedView in attachViewOnPost. If another owner replaces
      // the tag, this cast throws.
      val trackedView = v.tag as TrackedView
      logger.v(TAG, "onViewAttached - $trackedView")
      startTrackingView(trackedView)
    }

    override fun onViewDetachedFromWindow(v: View) {
      val trackedView = v.tag as TrackedView
      logger.v(TAG, "onViewDetached - $trackedView")
      handler.removeCallbacks(trackedView.trackViewedRunnable)
      stopTrackingView(trackedView)
    }
  }
  private val visibilityCheckRunnable = Runnable { checkVisibility(this) }

  /**
   * Starts tracking the visibility of a [TrackedView]. Its listener is called once the view
   * has been viewable for its minimum viewable time.
   *
   * @param trackedView View to detect visibility of.
   */
  fun addView(trackedView: TrackedView) {
    // Schedule the addition on the handler.
    handler.post { attachViewOnPost(trackedView) }
  }

  private fun startTrackingView(trackedView: TrackedView) {
    logger.v(TAG, "startTrackingView - $trackedView")

    // Dead observers are dropped first. A view that now reports a new observer then starts a fresh
    // count instead of adding to one whose listeners are gone.
    removeInvalidViewTreeObservers()
    var vto = trackedView.view.viewTreeObserver
    var viewCount: Int? = viewTreeObserverCounts[vto]
    if (viewCount == null || viewCount == 0) {
      logger.v(TAG, "startTrackingView - Adding new VTO - $vto")
      vto.addOnGlobalLayoutListener(globalLayoutListener)
      vto.addOnScrollChangedListener(scrollChangedListener)
      viewTreeObserverCounts[vto] = 1
    } else {
      viewTreeObserverCounts[vto] = viewCount + 1
    }

    logger.v(TAG, "startTrackingView - Views for VTO: ${viewTreeObserverCounts[vto]}")

    // The checks run in this order on purpose. isSufficientlyOnScreen may set OFF_SCREEN and only
    // then does isMostlyVisible run, and the && short-circuit skips the costlier obstruction scan.
    if (trackedView.view.isShown && isSufficientlyOnScreen(trackedView) &&
        isMostlyVisible(trackedView)
    ) {
      handleViewSufficientlyVisible(trackedView)
    } else {
      handleViewInsufficientlyVisible(trackedView)
    }
  }

  private fun handleViewInsufficientlyVisible(trackedView: TrackedView) {
    logger.v(TAG, "handleViewInsufficientlyVisible")
    // Cancelling the pending viewed callback resets the continuous-visibility requirement. The
    // full delay is posted again when the view returns.
    handler.removeCallbacks(trackedView.trackViewedRunnable)
    insufficientlyVisibleViews.add(trackedView)
  }

  private fun stopTrackingView(trackedView: TrackedView) {
    logger.v(TAG, "stopTrackingView - $trackedView")
    trackedView.pauseTimer()
    val vto = trackedView.view.viewTreeObserver
    // A null count means the observer was already removed, for example after it died. Then only
    // the view sets are cleaned.
    var viewCount = viewTreeObserverCounts[vto]
    if (viewCount != null) {
      logger.v(TAG, "stopTrackingView - vto - $vto")
      viewCount--
      if (viewCount == 0) {
        viewTreeObserverCounts.remove(vto)
        vto.removeOnGlobalLayoutListener(globalLayoutListener)
        vto.removeOnScrollChangedListener(scrollChangedListener)
      } else {
        viewTreeObserverCounts[vto] = viewCount
      }
      logger.v(TAG, "stopTrackingView - Views for VTO: ${viewTreeObserverCounts[vto]}")
    }
    sufficientlyVisibleViews.remove(trackedView)
    insufficientlyVisibleViews.remove(trackedView)
  }

  /**
   * Removes a view to be reported for visibility.
   */
  fun removeView(trackedView: TrackedView) {
    // The lifecycle observer is removed right away. The rest of the detach runs on the handler,
    // after any attach posted earlier by addView.
    trackedView.destroy()
    handler.post { detachViewOnPost(trackedView) }
  }

  /**
   * Removes ViewTreeObservers that are no longer alive.
   */
  private fun removeInvalidViewTreeObservers() {
    // Cannot iterate over keys and modify them simultaneously, so iterate over a copy and update
    // the original data structure.
    val viewTreeObservers = HashSet(viewTreeObserverCounts.keys)
    for (viewTreeObserver in viewTreeObservers) {
      if (viewTreeObserver.isAlive) continue
      logger.v(TAG, "Removing invalid VTO - $viewTreeObserver")
      viewTreeObserverCounts.remove(viewTreeObserver)
    }
  }

  /**
   * Get all Views that overlay the location on the screen.
   *
   * @param viewGroup ViewGroup with at least one child to test.
   * @param startIndex Index of the child of ViewGroup at which to begin searching.
   * @param viewList List which will be populated with all views that overlay the location in the
   * viewport.
   */
  private fun collectObstructions(
    viewportRect: Rect, viewGroup: ViewGroup, startIndex: Int,
    viewList: ArrayList<View>
  ) {
    val tempViewBounds = Rect()
    // Iterate through each of the parent's children that are in front of this view.
    for (i in startIndex until viewGroup.childCount) {
      val child = viewGroup.getChildAt(i)

      // Skip invisible views.
      if (child.visibility != View.VISIBLE || child.alpha <= 0.0f) {
        continue
      }

      // Skip invalid views.
      if (!child.getGlobalVisibleRect(tempViewBounds) ||
          !tempViewBounds.intersect(viewportRect)
      ) {
        continue
      }
      logger.v(TAG, "Found obstructing view: $child")

      viewList.add(child)
    }

    // Recurse if this viewGroup's parent is also a ViewGroup.
    val parent = viewGroup.parent
    // Walking up repeats the scan for each ancestor's later siblings, so views drawn above any
    // enclosing group are also collected.
    if (parent != null && parent is ViewGroup) {
      collectObstructions(
          viewportRect, parent,
          parent.indexOfChild(viewGroup) + 1, viewList
      )
    }
  }

  /**
   * Determine if a view is currently visible in the viewport.
   *
   * @param trackedView View to determine visibility of.
   * @return Whether or not the view is considered visible.
   */
  private fun isMostlyVisible(trackedView: TrackedView): Boolean {
    // Collect every single View that is in front of the View we're verifying.
    val obstructions = ArrayList<View>()
    val orgViewRect = Rect()
    trackedView.view.getGlobalVisibleRect(orgViewRect)
    val parent = trackedView.view.parent
    if (parent is ViewGroup) {
      collectObstructions(
          orgViewRect, parent,
          parent.indexOfChild(trackedView.view) + 1, obstructions
      )
    }

    // Iterate through the list of Views in front of the View we're verifying.
    var totalVisibleRegion = Region(orgViewRect)
    var largestObstruction: View? = null
    val tempViewBounds = Rect()

    // Filter out friendly obstructions.
    val nonFriendlyObstructedViews = ArrayList<View>()
    for (obstructor in obstructions) {
      if (trackedView.friendlyObstructions.contains(obstructor)) {
        // ignore friendly obstruction
        logger.v(TAG, "Ignoring friendly obstruction: $obstructor")
      } else {
        nonFriendlyObstructedViews.add(obstructor)
      }
    }

    var largestObstructionArea = 0
    for (obstructor in nonFriendlyObstructedViews) {
      obstructor.getGlobalVisibleRect(tempViewBounds)

      // Look for the "largest" obstruction while we're iterating.
      val intersection = Rect(orgViewRect)
      // The exact class is compared, so subclasses of AdView can still be recorded as the largest
      // obstruction. Every obstructor, AdView or not, is still subtracted from the visible region
      // below.
      if (obstructor.javaClass != AdView::class.java) {
        // do not count an AdView as the largest obstructor
        if (intersection.intersect(tempViewBounds)) {
          val area = intersection.width() * intersection.height()
          if (area > largestObstructionArea) {
            logger.v(TAG, "largestObstruction = $obstructor with area = $area")
            largestObstructionArea = area
            largestObstruction = obstructor
          }
        }
      }

      // Remove the obstructing View from what is considered "visible".
      val sansObstruction = Region(totalVisibleRegion)
      sansObstruction.op(tempViewBounds, Region.Op.DIFFERENCE)
      totalVisibleRegion = sansObstruction
    }

    // At this point, totalVisibleRegion no longer contains any of the obstructions

    val visibleIterator = RegionIterator(totalVisibleRegion)
    var visibleArea = 0f
    val visibleRect = Rect()
    var regionRectCount = 0
    while (visibleIterator.next(visibleRect)) {
      regionRectCount++
      visibleArea += (visibleRect.width() * visibleRect.height()).toFloat()
    }

    // The denominator is the whole view, not its clipped rectangle, so clipping lowers the
    // percentage too. A zero width or height gives a zero denominator, which yields NaN or
    // Infinity instead of throwing.
    val totalArea = (trackedView.view.width * trackedView.view.height).toFloat()
    val actualVisiblePercent = visibleArea / totalArea
    logger.v(
      TAG,
      "actualVisiblePercent = $actualVisiblePercent, regionRectCount: $regionRectCount"
    )

    // minViewablePercent is a fraction, for example 0.5, while percentageVisible below is stored
    // as 0 to 100.
    val viewed = (actualVisiblePercent >= trackedView.minViewablePercent)

    if (viewed) {
      trackedView.visibilityState = VisibilityState.VISIBLE
    } else {
      trackedView.visibilityState = VisibilityState.OBSTRUCTED
      // The largest obstruction is only recorded when visibility fails. notifyViewed clears it.
      trackedView.largestObstruction = largestObstruction
    }

    trackedView.percentageVisible = (actualVisiblePercent * 100).toInt()
    return viewed
  }

  private fun handleViewSufficientlyVisible(trackedView: TrackedView) {
    // if viewable state is already set, no need to calculate delay
    if (trackedView.visibilityState != VisibilityState.VIEWED) {
      val delayWindow = trackedView.minViewableTimeMillis
      var delay = delayWindow
      if (!trackedView.adLoaded) {
        // Example: a 1000 ms minimum with the ad not yet loaded waits 1500 ms, using the default
        // 500 ms window.
        delay += adLoadTimeWindowMillis // add ad load time window
      }
      val state = trackedView.visibilityState
      logger.v(
        TAG,
        "handleViewSufficientlyVisible - $trackedView, state:$state delay: $delay"
      )
      handler.postDelayed(trackedView.trackViewedRunnable, delay)
    }
    sufficientlyVisibleViews.add(trackedView)
  }

  /**
   * Checks that the view's visible rect (including parent clip rects) covers at least the
   * minimum viewable percent of the view.
   *
   *
   * Coordinate system: x+ right, y+ down
   */
  private fun isSufficientlyOnScreen(trackedView: TrackedView): Boolean {
    val view = trackedView.view
    var percent = 0f

    val viewRectGlobal = Rect()
    val isVisible = view.getGlobalVisibleRect(viewRectGlobal)
    val h1 = view.height
    val w1 = view.width
    var isSufficient = false
    // A zero-size or fully clipped view counts as 0 percent and becomes OFF_SCREEN.
    if (isVisible && h1 > 0 && w1 > 0) {
      val h2 = viewRectGlobal.height()
      val w2 = viewRectGlobal.width()
      val visibleArea = (w2 * h2).toFloat()
      val fullArea = (w1 * h1).toFloat()
      // Example: a 100x200 view clipped to 100x100 gives 0.5.
      percent = visibleArea / fullArea
      isSufficient = percent >= trackedView.minViewablePercent
    }

    logger.v(
      TAG,
      "isSufficientlyOnScreen: $isSufficient, percent: $percent - $trackedView"
    )
    if (!isSufficient) {
      trackedView.visibilityState = VisibilityState.OFF_SCREEN
    }
    trackedView.percentageOnScreen = (percent * 100).toInt()
    return isSufficient
  }

  private fun checkVisibility(adsVisibilityTracker: AdsVisibilityTracker) {
    logger.v(TAG, "visibilityCheckRunnable")

    // if the view is currently not viewable but was viewable, update the view's lists and remove timerViewed callback
    val visibleNowNotViewable = sufficientlyVisibleViews.iterator()
    while (visibleNowNotViewable.hasNext()) {
      val nextView = visibleNowNotViewable.next()

      if (nextView.view.isShown && isSufficientlyOnScreen(
            nextView
          ) && isMostlyVisible(nextView)
      ) {
        // View is still visible.
        continue
      }

      logger.v(TAG, "Removing previously visible view: $nextView")

      // View is no longer visible.
      visibleNowNotViewable.remove()

      // If the view is no longer visible, it should also remove its callback
      handleViewInsufficientlyVisible(nextView)
    }

    // Move any now-viewable views into our list of viewed views.
    val previouslyNotViewable = insufficientlyVisibleViews.iterator()
    while (previouslyNotViewable.hasNext()) {
      val nextView = previouslyNotViewable.next()
      if (nextView.view.isShown && isSufficientlyOnScreen(
            nextView
          ) && isMostlyVisible(nextView)
      ) {
        logger.v(TAG, "Found visible view: $nextView")
        previouslyNotViewable.remove()
        handleViewSufficientlyVisible(nextView)
      }
    }
  }

  private fun scheduleVisibilityCheckOnLayout(adsVisibilityTracker: AdsVisibilityTracker) {
    // Removing before re-posting merges bursts of layout and scroll events into one check, 50 ms
    // after the last event.
    handler.removeCallbacks(visibilityCheckRunnable)
    handler.postDelayed(visibilityCheckRunnable, throttledVisibilityCheckDelayMillis)
  }

  private fun scheduleVisibilityCheckOnScroll(adsVisibilityTracker: AdsVisibilityTracker) {
    handler.removeCallbacks(visibilityCheckRunnable)
    handler.postDelayed(visibilityCheckRunnable, throttledVisibilityCheckDelayMillis)
  }

  /**
   * Attaches a new view to this tracker.
   *
   * @param trackedView
   */
  private fun attachViewOnPost(trackedView: TrackedView) {
    logger.v(TAG, "addView - $trackedView")
    val view = trackedView.view
    view.tag = trackedView
    view.addOnAttachStateChangeListener(attachStateChangeListener)
    // If the view is already attached, no attach event will come, so tracking starts here
    // directly.
    if (view.isAttachedToWindow) {
      startTrackingView(trackedView)
    }
  }

  /**
   * Detaches an already attached view
   *
   * @param trackedView
   */
  private fun detachViewOnPost(trackedView: TrackedView) {
    logger.v(TAG, "removeView - $trackedView")
    trackedView.view.removeOnAttachStateChangeListener(attachStateChangeListener)
    handler.removeCallbacks(trackedView.trackViewedRunnable)
    stopTrackingView(trackedView)
    logger.v(TAG, "cleanUpViewTreeObservers")
    // Once nothing is tracked, the listeners on every remaining live observer are removed and all
    // counts are reset.
    if (insufficientlyVisibleViews.isEmpty() && sufficientlyVisibleViews.isEmpty()) {
      logger.v(TAG, "Not tracking any views. Clearing all VTOs.")
      // No longer monitoring visibility, we no longer need to reference the view tree
      // observers.
      for (viewTreeObserver in viewTreeObserverCounts.keys) {
        if (viewTreeObserver.isAlive) {
          logger.v(TAG, "VTO is alive. Clearing listeners.")
          viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
          viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
        }
      }
      viewTreeObserverCounts.clear()
    }
  }

  interface ViewableListener {
    fun onViewed(view: View?)
  }

  companion object {
    internal var adLoadTimeWindowMillis = 500L
  }
}

private val throttledVisibilityCheckDelayMillis: Long
  get() = 50L
private const val TAG = "AdsVisibilityTracker"
private fun notifyViewed(
  trackedView: AdsVisibilityTracker.TrackedView, adsVisibilityTracker: AdsVisibilityTracker
) {
  // Without a listener the state never reaches VIEWED.
  if (trackedView.listener == null) {
    return
  }
  adsVisibilityTracker.logger.v(TAG, "trackViewedRunnable - $trackedView")
  trackedView.visibilityState = AdsVisibilityTracker.VisibilityState.VIEWED
  trackedView.largestObstruction = null
  trackedView.listener.onViewed(trackedView.view)
}

/*
 * Limits and reports clicks on a banner for one ad unit. Touch events go to a gesture detector
 * built around ClickGestureListener. processClick rejects taps inside the top or bottom click
 * margins, counts allowed taps against a limit per time span, and sends analytics for each
 * outcome. Counts and span starts live in a companion map shared by all handlers with the same ad
 * unit id, and are saved to SharedPreferences with both a boot-relative and a wall-clock start so
 * a span survives a reboot. An allowed click on a loaded ad also sets isAnyAdRecentlyClicked for a
 * short window.
 */
package ai.brireno.medialabads2.banners.internal

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.di.AdaptiveConfig
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.SystemClockWrapper
import ai.brireno.medialabads2.util.Util
import ai.brireno.medialabads2.util.parsePixelsToDp
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.annotation.RestrictTo
import clicks.ClickCounts
import app.ads.internal.ClickGestureListener
import javax.inject.Inject
import javax.inject.Named

internal class ClickHandler(bannerComponent: BannerComponent) {

    /**
     * Must stay before the second init block: that block reads injected lateinit fields, and
     * Kotlin runs init blocks in declaration order.
     */
    init {
        bannerComponent.inject(this)
    }

    companion object {
        const val BLOCK_REASON_CLICK_MARGIN = "margin"
        const val BLOCK_REASON_COUNT = "count"
        const val BLOCK_REASON_TIME = "time"
        const val KEY_CLICK_COUNT = "brireno_clck_count"
        const val KEY_CLICK_SPAN_START_ELAPSED = "brireno_span_start_elapsed"
        const val KEY_CLICK_SPAN_START_EPOCH = "brireno_span_start_epoch"

        /** on isAnyAdRecentlyClicked returning true allow activity launches for a short period in order to allow
        new tabs to open */
        internal var isAnyAdRecentlyClicked = false

        const val ALLOW_NEW_ACTIVITY_WINDOW_MILLIS = 2000L

        /** Span start used when none is stored: the first click then starts counting from boot. */
        const val PREFS_DEFAULT_RESET_ELAPSED_MILLIS = 0L
        /**
         * Keyed by ad unit id and shared by every handler in the process, so a new banner for the
         * same unit keeps counting where earlier ones left off; only the first handler for an id
         * loads state from preferences.
         */
        private val clickCountsMap = mutableMapOf<String, ClickCounts>()
        private val clearRecentClickRunnable: Runnable = Runnable {
            BrireNoLog.v("ClickHandler", "isAnyAdRecentlyClicked = false")
            // remove after delay safeguard in order to return false if ad fails to load
            isAnyAdRecentlyClicked = false
        }

        /**
         * Removing the pending runnable before posting means repeated clicks restart the 2000 ms
         * window from the latest click, instead of an earlier post clearing the flag early.
         */
        internal fun temporarilyAllowNewActivities(handler: Handler) {
            isAnyAdRecentlyClicked = true
            BrireNoLog.v("ClickHandler", "isAnyAdRecentlyClicked = true")
            //remove after delay safeguard in order to return false if ad fails to load
            handler.removeCallbacks(clearRecentClickRunnable)
            handler.postDelayed(clearRecentClickRunnable, ALLOW_NEW_ACTIVITY_WINDOW_MILLIS)
        }

        @RestrictTo(RestrictTo.Scope.TESTS)
        internal fun resetForTests() {
            clickCountsMap.clear()
            isAnyAdRecentlyClicked = false
        }
    }

    @Inject
    internal lateinit var adSize: AdSize

    @Inject
    internal lateinit var adUnit: AdUnit

    @Inject
    internal lateinit var adaptiveConfig: AdaptiveConfig

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    @Named("app_context")
    internal lateinit var context: Context

    @Inject
    @Named("main_handler")
    internal lateinit var handler: Handler

    @Inject
    internal lateinit var sharedPreferences: SharedPreferences

    @Inject
    internal lateinit var systemClock: SystemClockWrapper

    @Inject
    internal lateinit var util: Util

    /**
     * Banner height in dp, compared against the tap's y value after processClick converts it from
     * pixels to dp.
     */
    private val adHeight: Int
    private val clickCountKey: String   // total clicks in a time span
    private val spanStartElapsedKey: String // elapsed time in milliseconds since device boot
    private val spanStartEpochKey: String    // time in milliseconds since unix epoch
    /**
     * Previous raw tap position, -1 before any tap; used only to report repeated locations, never
     * to block them.
     */
    private var lastX = -1f
    private var lastY = -1f
    private val gestureDetector: GestureDetector
    private val clickCounts: ClickCounts
/**
 * Reported with every click event; when true, an allowed click also opens the new-activity window.
 */
internal var adLoaded = false

    init {
        gestureDetector = GestureDetector(context, ClickGestureListener(this))
        // Adaptive banners take their height from adaptiveConfig, truncated to an Int; others use
        // the fixed adSize height.
        adHeight = if (adaptiveConfig.isAdaptive)  {
            adaptiveConfig.heightDp.toInt()
        } else adSize.heightDp

        // The unit id suffix keeps each ad unit's stored count and span starts separate in the
        // shared preferences.
        clickCountKey = KEY_CLICK_COUNT + adUnit.id
        spanStartElapsedKey = KEY_CLICK_SPAN_START_ELAPSED + adUnit.id
        spanStartEpochKey = KEY_CLICK_SPAN_START_EPOCH + adUnit.id

        var countAndLimit = clickCountsMap[adUnit.id]
        if (countAndLimit == null) {
            BrireNoLog.v("ClickHandler", "Creating new ClickCounts")
            countAndLimit = ClickCounts()
            clickCountsMap[adUnit.id] = countAndLimit

            val lastClickLimitSpanStartElapsed =
                sharedPreferences.getLong(spanStartElapsedKey, PREFS_DEFAULT_RESET_ELAPSED_MILLIS)
            countAndLimit.clickCount = sharedPreferences.getInt(clickCountKey, 0)
            val now = systemClock.elapsedRealtime()
            BrireNoLog.v("ClickHandler", "setupClickLimiting - lastClickCount: ${countAndLimit.clickCount}, lastClickLimitSpanStart: $lastClickLimitSpanStartElapsed, now: $now, diff: ${now - lastClickLimitSpanStartElapsed}")
            // did we reboot the device and reset the elapsed timer?
            if (now < lastClickLimitSpanStartElapsed) {
                // elapsedRealtime restarts from zero on boot, so a stored start larger than now
                // comes from an earlier boot and is rebuilt from the wall-clock start.
                countAndLimit.spanStartElapsed = calculateSpanStartAfterDeviceReboot()
            } else {
                countAndLimit.spanStartElapsed = lastClickLimitSpanStartElapsed
            }
            // Limits are read only when the map entry is created; a later handler for the same id
            // reuses these values even if its adUnit carries different ones.
            countAndLimit.clickLimit = util.jsonLimitValueToInt(adUnit.clickSpanLimit)
            countAndLimit.clickLimitSpanMillis = util.jsonLimitValueToLong(adUnit.clickLimitSpanMillis)
        } else {
            BrireNoLog.v("ClickHandler", "Found ClickCounts from map")
        }

        clickCounts = countAndLimit
    }

    /**
     * Moves the stored wall-clock span start onto the current boot's elapsed timeline. Example:
     * the span began 600000 ms ago by the wall clock and the device booted 120000 ms ago, giving
     * 120000 - 600000 = -480000, ten minutes before now. With no stored epoch the start falls back
     * to 0, so the span counts from boot. An analytics event records which case applied.
     */
    private fun calculateSpanStartAfterDeviceReboot(): Long {
        val now = System.currentTimeMillis()
        val resetSpanStartEpoch = sharedPreferences.getLong(
            spanStartEpochKey, 0
        )

        val resetSpanStartElapsed: Long
        if (resetSpanStartEpoch > 0) {
            analytics.track(
                "Ad Click Span Reset",
                adUnit.id,
                null,
                null,
                null,
                "true",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
            // modify for lost time
            val computedElapsedTimeToRewind = now - resetSpanStartEpoch
            resetSpanStartElapsed = systemClock.elapsedRealtime() - computedElapsedTimeToRewind
            BrireNoLog.v("ClickHandler", "calculateSpanStartAfterDeviceReboot - resetSpanStartElapsed: $resetSpanStartElapsed, rewinding: ${computedElapsedTimeToRewind / 1000}")
        } else {
            analytics.track(
                "Ad Click Span Reset",
                adUnit.id,
                null,
                null,
                null,
                "false",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
            BrireNoLog.v("ClickHandler", "calculateSpanStartAfterDeviceReboot - using default")
            resetSpanStartElapsed = PREFS_DEFAULT_RESET_ELAPSED_MILLIS
        }
        return resetSpanStartElapsed
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun isAllowingClicksTest(): Boolean {
        return isAllowingClicks()
    }

    /**
     * Read-only check that never restarts the span or changes the count: true once more time than
     * the span length has passed, or while the count is under the limit. Example: limit 3, span
     * 60000 ms, start 1000, now 50000: 49000 ms have passed and 3 is not under 3, so false.
     */
    internal fun isAllowingClicks(): Boolean {
        val elapsedSinceSpanStart =
            systemClock.elapsedRealtime() - clickCounts.spanStartElapsed
        val spanRemaining = (clickCounts.clickLimitSpanMillis - elapsedSinceSpanStart) / 1000.0 / 60.0
        val isAllowingClicks = elapsedSinceSpanStart > clickCounts.clickLimitSpanMillis || clickCounts.clickCount < clickCounts.clickLimit
        BrireNoLog.v("ClickHandler", "isAllowingClicks - $isAllowingClicks - span remaining: $spanRemaining, clicks: ${clickCounts.clickCount}")
        return isAllowingClicks
    }

    /**
     * The gesture detector's return value is passed back to the caller unchanged.
     */
    internal fun onTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(ev)
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun processClickTest(x: Float, y: Float, adLoaded: Boolean = true): Boolean {
        this.adLoaded = adLoaded
        return processClick(x, y)
    }

    /**
     * @return true if click was allowed.
     */
    internal fun processClick(x: Float, y: Float): Boolean {
        // Converted to dp so y is on the same scale as adHeight, which the margins are measured
        // against.
        val intX = parsePixelsToDp(x, context).toInt()
        val intY = parsePixelsToDp(y, context).toInt()

        var mediationClickBlockedReason: String? = null
        var isAllowed = true

        // An exact repeat of the previous raw position is only reported; the click still goes
        // through the checks below.
        if (lastX == x && lastY == y) {
            trackClickEvent("Ad Click Location Repeated", intX, intY, null)
        }

        // Updated for every click, whether it is allowed or blocked.
        lastX = x
        lastY = y

        // block click margin
        val clickMarginYCheckEnabled = adUnit.clickMarginTop > 0 || adUnit.clickMarginBottom > 0
        // Example: adHeight 50 with top and bottom margins of 5: y 3 and y 46 are blocked, y 5
        // through 45 pass. With both margins at 0 the check is skipped. A click blocked here
        // neither counts nor restarts the span.
        if (clickMarginYCheckEnabled
            && (intY < adUnit.clickMarginTop || intY > adHeight - adUnit.clickMarginBottom)
        ) {
            mediationClickBlockedReason = BLOCK_REASON_CLICK_MARGIN
            isAllowed = false
            trackClickEvent("Ad Click Blocked", intX, intY, mediationClickBlockedReason)
        }

        if (isAllowed) {

            // restartSpanIfExpired already counts the restarting click as the span's first, so it
            // is allowed without the limit check.
            if (restartSpanIfExpired()) {
                // just started new span so always allow
            } else if (clickCounts.clickCount >= clickCounts.clickLimit) {
                // At or over the limit the count stays as it is, and the current count goes out
                // with the block event.
                isAllowed = false
                mediationClickBlockedReason = BLOCK_REASON_COUNT

                analytics.track(
                    "Ad Click Blocked",
                    adUnit.id,
                    null,
                    null,
                    null,
                    mediationClickBlockedReason,
                    null,
                    null,
                    null,
                    null,
                    clickCounts.clickCount.toString(),
                    null,
                    null,
                    null
                )
            } else {
                // Only the count is saved here; the span start was written when the span began.
                clickCounts.clickCount = clickCounts.clickCount+1
                sharedPreferences.edit().putInt(clickCountKey, clickCounts.clickCount).apply()
            }
        }

        // write analytics event
        if (isAllowed) {
            trackClickEvent("Ad Clicked", intX, intY, null)

            // The activity window opens only when an ad is loaded.
            if (adLoaded) {
                temporarilyAllowNewActivities( handler)
            }
        }

        return isAllowed
    }

    /** @return true if clicks were reset **/
    private fun restartSpanIfExpired(): Boolean {
        val now = systemClock.elapsedRealtime()
        val currentSpanDurationMillis = now - clickCounts.spanStartElapsed
        var clicksRestarted = false

        BrireNoLog.v("ClickHandler", "processClick - currentSpanDurationMillis: $currentSpanDurationMillis")

        // Strictly greater, as in isAllowingClicks: at exactly the span length the old span still
        // holds. On expiry the start becomes now and the count becomes 1 for this click.
        if (currentSpanDurationMillis > clickCounts.clickLimitSpanMillis) {
            clickCounts.spanStartElapsed = now
            clickCounts.clickCount = 1
            clicksRestarted = true
            BrireNoLog.v("ClickHandler", "processClick - restarting span at: ${clickCounts.spanStartElapsed}, clicks: ${clickCounts.clickCount}")

            sharedPreferences.edit().putLong(spanStartElapsedKey, clickCounts.spanStartElapsed).apply()
            // The wall-clock start is saved next to the elapsed one so
            // calculateSpanStartAfterDeviceReboot can rebuild the span after a reboot.
            sharedPreferences.edit().putLong(spanStartEpochKey, System.currentTimeMillis()).apply()
            sharedPreferences.edit().putInt(clickCountKey, clickCounts.clickCount).apply()
        }

        return clicksRestarted
    }

    /**
     * Sends x and y in dp, the block reason if any, and adLoaded, all as strings; the remaining
     * slots stay null.
     */
    private fun trackClickEvent(eventType: String, x: Int, y: Int, reason: String?) {
        BrireNoLog.v("ClickHandler", "$eventType at $x, $y")
        analytics.track(
                eventType, adUnit.id, x.toString(), y.toString(),
                null, reason, adLoaded.toString(), null,
                null, null, null, null, null, null
        )
    }
}

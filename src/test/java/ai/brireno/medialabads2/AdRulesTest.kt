/*
 * Checks banner rules of the newer SDK on the shared started SDK: ClickHandler's per-unit click
 * budget, its top margin and the window after a loaded ad's click, and AnaBidManager's cache
 * order, merging and invalidation. feedComponent copies the verified "feed" unit under a new id
 * with the limits a test needs and builds a BannerComponent from it, which the click handler and
 * the bid manager take their unit from. Click counts outlive a test, so they are reset after each
 * one.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.AdsTestSupport.idleUntil
import ai.brireno.medialabads2.AdsTestSupport.started
import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.banners.BrireNoAdViewDeveloperData
import ai.brireno.medialabads2.banners.internal.ClickHandler
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.data.BidsResponse
import ai.brireno.medialabads2.di.AdaptiveConfig
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.di.BannerModule
import ai.brireno.medialabads2.di.Dagger
import android.os.Looper
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Rules of the banner unit the rendering rests on: click limits, and how a bid wins and is invalidated. */
@RunWith(RobolectricTestRunner::class)
class AdRulesTest {

    /** The feed unit of apps/verify as a unit of its own, with the given limits. */
    private fun feedComponent(id: String, clickLimit: Int? = null, spanMillis: Long? = null, marginTop: Int = 0): BannerComponent {
        val manager = started()
        // A new id keeps this unit's click counts apart from other tests, while two components
        // with the same id share one budget.
        val unit = manager.adUnitConfigManager.getAdUnitMap()!!["feed"]!!
            .copy(id = id, clickSpanLimit = clickLimit, clickLimitSpanMillis = spanMillis, clickMarginTop = marginTop)
        return Dagger.sdkComponent.bannerComponent(BannerModule(
            manager.rootActivityProvider, manager.adActivityProvider, "feed", unit, unit.adSize, manager.bidManagerMap,
            ObservableWeakSet(), mutableMapOf(), BrireNoAdViewDeveloperData(), AdaptiveConfig(false, 0f)
        ))
    }

    /** Click counts are process-wide (per ad unit). */
    @After
    fun forgetClicks() = ClickHandler.resetForTests()

    @Test
    fun clicksAreLimitedPerSpanAndBlockedInTheMargin() {
        // At most 2 clicks per 60 000 ms span, and taps at y 10 or less fall in the top margin.
        val clicks = ClickHandler(feedComponent("click-unit", clickLimit = 2, spanMillis = 60_000, marginTop = 10))
        // a tap in the top margin is no click (mdpi: 1 px = 1 dp)
        assertFalse(clicks.processClick(10f, 5f))
        assertTrue(clicks.processClick(10f, 100f))
        assertTrue(clicks.processClick(10f, 120f))
        // the third in the span is blocked, and so is one later in the span
        assertFalse(clicks.processClick(10f, 140f))
        // 59 s after the span's first click it is still open, so the count of 2 still blocks.
        ShadowSystemClock.advanceBy(Duration.ofMillis(59_000))
        assertFalse(clicks.processClick(10f, 140f))
        // a new span starts with the next click; a loaded ad's click lets its landing page open
        ShadowSystemClock.advanceBy(Duration.ofMillis(2_000))
        clicks.adLoaded = true
        // At 61 s the old span has ended, so this click opens a new one with a count of 1.
        assertTrue(clicks.processClick(10f, 160f))
        assertTrue(ClickHandler.isAnyAdRecentlyClicked)
        // for a short window only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ClickHandler.ALLOW_NEW_ACTIVITY_WINDOW_MILLIS))
        assertFalse(ClickHandler.isAnyAdRecentlyClicked)
        // another banner of the unit draws on the same budget
        assertTrue(ClickHandler(feedComponent("click-unit")).processClick(10f, 100f))
        // The other handler's click made the new span's count 2, so this third click is blocked.
        assertFalse(clicks.processClick(10f, 120f))
    }

    @Test
    fun theBestLiveBidWinsOnceAndIsInvalidatedAtTheServer() {
        val component = feedComponent("bid-unit")
        val bids = AnaBidManager().also { component.inject(it) }
        // Sixty seconds ahead, so these bids stay live for the test.
        val later = System.currentTimeMillis() + 60_000
        fun bid(id: String, value: Int, expires: Long) =
            """{"bid_id":"$id","value":$value,"expires":$expires,"ad_unit_id":"bid-unit","creative":"<p/>"}"""
        fun response(cache: String, vararg bid: String) = Gson().fromJson(
            """{"cache_action":"$cache","action":"render","bids":[${bid.joinToString(",")}]}""", BidsResponse::class.java)

        bids.addBidsToCache(response("replace", bid("low", 50, later), bid("high", 90, later)))
        // appended bids are merged; expired ones dropped
        bids.addBidsToCache(response("append", bid("old", 99, System.currentTimeMillis() - 1), bid("mid", 70, later)))
        // The cache is sorted by value, highest first: 90, 70, 50; "old" is gone despite its 99.
        assertEquals(listOf("high", "mid", "low"), bids.bidCache.map { it.id })

        val won = bids.getBestBidFromCache()!!
        // The best bid, "high", is marked won and its invalidation is sent to the server.
        bids.invalidateBid(won.id)
        // until the server acknowledges it, the won bid is not taken again
        bids.addBidsToCache(response("append", bid("high", 90, later)))
        val next = bids.getBestBidFromCache()!!
        // The re-sent "high" is passed over, so "mid" is next best.
        assertEquals("mid", next.id)
        // a bid whose request ended without a win goes back to the front
        bids.onAdRequestCompleted(next)
        assertEquals("mid", bids.bidCache.first().id)
        // the server hears of the win; then the won bid is released
        idleUntil { bids.wonBidsMap.isEmpty() }
        assertTrue(AdsTestSupport.server.invalidatedBids().any { "\"high\"" in it })
        // invalidating a bid that is not active sends nothing
        val sent = AdsTestSupport.server.invalidatedBids().size
        bids.invalidateBid("high")
        assertNull(bids.getActiveBid("high"))
        assertEquals(sent, AdsTestSupport.server.invalidatedBids().size)
    }
}

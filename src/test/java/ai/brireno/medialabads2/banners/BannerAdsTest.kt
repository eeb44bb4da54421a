package ai.brireno.medialabads2.banners

import ai.brireno.medialabads2.AdsTestSupport
import ai.brireno.medialabads2.BrireNoAds
import ai.brireno.medialabads2.AdsTestSupport.idleUntil
import ai.brireno.medialabads2.AdsTestSupport.server
import ai.brireno.medialabads2.ana.AnaAdView
import ai.brireno.medialabads2.ana.AnaWebView
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.BidsResponse
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sh.whisper.ads.AnaCustomEventBanner
import java.time.Duration

/** The banner as the app's feed shows it: ad unit `feed`, medium rectangle, from the ads stand-in. */
@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {

    /**
     * Load outcomes reported by the banner listener in arrival order. JUnit builds a new test
     * instance per test, so each test starts with an empty list.
     */
    private val results = mutableListOf<Boolean>()

    /** Each test starts the SDK on its own app (a fresh graph and activity). */
    @Before
    fun freshSdk() {
        // Dropping the manager left by an earlier test makes the next started() build a new one.
        BrireNoAds.instance.brireNoAdsSdkManager = null
    }

    /**
     * Returns as soon as the listener has reported any outcome, success or not. Callers check
     * results themselves.
     */
    private fun feedBanner(): BrireNoAdView {
        AdsTestSupport.started()
        val activity = AdsTestSupport.activity
        val banner = BrireNoAdView(activity)
        // The banner is placed in the activity's content before it loads, so it is already in a
        // window when rendering starts.
        activity.setContentView(FrameLayout(activity).apply { addView(banner) })
        banner.initialize("feed", AdSize.MEDIUM_RECTANGLE, listener = object : BannerLoadListener {
            override fun onLoadFinished(success: Boolean, code: Int) { results += success }
        })
        banner.loadAd()
        idleUntil { results.isNotEmpty() }
        return banner
    }

    /**
     * Depth-first search that checks the view itself before its children, in index order, and
     * returns the first match. It returns null when no view of the type exists, as after destroy.
     */
    private fun <T : View> View.find(type: Class<T>): T? {
        if (type.isInstance(this)) return type.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
        return null
    }

    /**
     * Feeds a down and an up 20 ms apart straight to the view's onInterceptTouchEvent instead of
     * dispatching them, then advances the main looper by 600 ms so work the tap posted with a
     * delay gets to run.
     */
    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * Casts to ViewGroup, so a view that is not a ViewGroup throws ClassCastException here.
     */
    private fun View.onInterceptTouchEvent(ev: MotionEvent) = (this as ViewGroup).onInterceptTouchEvent(ev)

    @Test
    fun feedBannerLoadsAnAnaBidAndRendersItInItsWebView() {
        val banner = feedBanner()
        assertEquals(listOf(true), results)
        assertTrue(server.requests().any { it.startsWith("/ana/bids/request") })
        val webView = banner.find(AnaWebView::class.java)!!
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("<div id=\"ad\">Ad</div>"))
        // the won bid is invalidated at the server
        idleUntil { server.invalidatedBids().isNotEmpty() }
        // the creative's page finishing completes the render and hands MRAID its state
        shadowOf(webView).webViewClient.onPageFinished(webView, "about:blank")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("mraidbridge"))

        // Pause, resume and destroy in that order must not throw. The web view leaves the banner's
        // tree after destroy, possibly through posted work, hence the wait.
        banner.pause()
        banner.resume()
        banner.destroy()
        idleUntil { banner.find(AnaWebView::class.java) == null }
    }

    @Test
    fun anaCreativeRunsMraidCommandsAndOpensLinksOnlyAfterAClick() {
        val banner = feedBanner()
        val adView = banner.find(AnaAdView::class.java)!!
        val webView = banner.find(AnaWebView::class.java)!!
        val client = shadowOf(webView).webViewClient
        client.onPageFinished(webView, "about:blank")
        val activity = shadowOf(AdsTestSupport.activity)

        // the creative's mraid.js comes from the SDK
        val mraidJs = client.shouldInterceptRequest(webView, "https://cdn.example/mraid.js")!!
        assertTrue(mraidJs.data.reader().readText().contains("window.mraid"))
        // the redirect blocker: no click, no new activity
        val open = "mraid://open?url=https%3A%2F%2Fexample.com%2Fland"
        // Before any tap, both the MRAID open command and a plain navigation are consumed (true),
        // and no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, open))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/auto"))
        assertNull(activity.nextStartedActivity)
        // after a tap the same command opens the landing page
        tap(adView)
        // After the tap, the same command starts an activity for the decoded landing URL, marked
        // with the boolean "ana_url" extra.
        assertTrue(client.shouldOverrideUrlLoading(webView, open))
        val started = activity.nextStartedActivity
        assertEquals("https://example.com/land", started.dataString)
        assertTrue(started.getBooleanExtra("ana_url", false))
        // close on a default banner hides it; the creative hears it is no longer viewable
        assertTrue(client.shouldOverrideUrlLoading(webView, "mraid://close"))
        assertEquals(View.INVISIBLE, adView.visibility)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("setViewable(false)"))
        banner.destroy()
    }

    @Test
    fun expandedCreativeTakesItsForcedOrientationAndGivesItBackOnClose() {
        val banner = feedBanner()
        val webView = banner.find(AnaWebView::class.java)!!
        val client = shadowOf(webView).webViewClient
        client.onPageFinished(webView, "about:blank")
        val activity = AdsTestSupport.activity
        // The activity's orientation before the expand, to compare with after close.
        val own = activity.requestedOrientation
        // Custom close and the orientation properties are sent before expand, so the expand forces
        // landscape.
        client.shouldOverrideUrlLoading(webView, "mraid://useCustomClose?useCustomClose=true")
        client.shouldOverrideUrlLoading(webView, "mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape")
        client.shouldOverrideUrlLoading(webView, "mraid://expand")
        // an expand asked for before the first layout runs once the ad is laid out
        idleUntil { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }
        client.shouldOverrideUrlLoading(webView, "mraid://close")
        // Close puts back exactly the orientation the activity had before the expand.
        assertEquals(own, activity.requestedOrientation)
        banner.destroy()
    }

    @Test
    fun bannerNeverInitializedCanBeDestroyed() {
        // destroy on a banner that was never initialized or loaded must return without throwing.
        BrireNoAdView(Robolectric.buildActivity(ComponentActivity::class.java).setup().get()).destroy()
    }

    @Test
    fun preloadedBannerIsHandedOutByTheLoader() {
        AdsTestSupport.started()
        val activity = AdsTestSupport.activity
        // preloadAds loads in the background. getPreloadedAdView gives null until a banner is
        // ready, so the test polls it and keeps the first non-null result.
        val loader = BrireNoAdViewLoader.getLoaderForAdUnit("feed", AdSize.MEDIUM_RECTANGLE, activity)
        loader.preloadAds(activity)
        var preloaded: BrireNoAdView? = null
        idleUntil { loader.getPreloadedAdView(activity)?.also { preloaded = it } != null }
        // The banner handed out has already rendered and holds its AnaWebView.
        assertNotNull(preloaded!!.find(AnaWebView::class.java))
        preloaded!!.destroy()
    }

    @Test
    fun sharedBannerShowsTheSingletonCreativeInItsHostActivity() {
        AdsTestSupport.started()
        val activity = AdsTestSupport.activity
        val banner = BrireNoSharedBanner(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(banner) })
        // activate() starts the load. The first child becomes VISIBLE only once the creative is
        // ready, which the test waits for along with the web view.
        banner.activate()
        idleUntil { banner.find(AnaWebView::class.java) != null && banner.getChildAt(0).visibility == View.VISIBLE }
        val webView = banner.find(AnaWebView::class.java)!!
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("<div id=\"ad\">Ad</div>"))
        banner.destroy()
    }

    @Test
    fun dfpCustomEventAnswersWithTheAnaViewOfALiveBidAndFailsAnUnknownOne() {
        val manager = AdsTestSupport.started()
        // this start's apps/verify applied: the feed unit has its component and bid manager
        idleUntil { BrireNoAds.instance.isInitializationComplete() }
        // a bid of the feed unit, live as when the DFP loader hands its id to Google's SDK
        val bids = manager.bidManagerMap.getBidManagerByName("feed")
        // A bid for the feed unit is put into its cache from a JSON response. Its expiry is a
        // minute ahead, so it is still live when served.
        bids.addBidsToCache(Gson().fromJson("""{"cache_action":"append","action":"render","bids":[{"bid_id":"dfp-bid",
            "value":1000,"expires":${System.currentTimeMillis() + 60_000},"ad_unit_id":"feed-unit","creative":"<p/>"}]}""",
            BidsResponse::class.java))
        // The best cached bid is the one just added, and its id is the live id the first request
        // names.
        val live = bids.getBestBidFromCache()!!
        val answers = mutableListOf<Any>()
        val listener = object : CustomEventBannerListener {
            override fun onAdLoaded(view: View) { answers += view }
            override fun onAdFailedToLoad(errorCode: Int) { answers += errorCode }
            override fun onAdOpened() {}
            override fun onAdClicked() {}
            override fun onAdClosed() {}
            override fun onAdLeftApplication() {}
        }
        val request = object : MediationAdRequest {
            override fun getBirthday() = null
            override fun getGender() = MediationAdRequest.GENDER_UNKNOWN
            override fun getKeywords() = emptySet<String>()
            override fun getLocation() = null
        }
        // The custom event is asked twice with the same unit extras: first for the live bid, then
        // for an id the cache never held.
        for (bidId in listOf(live.id, "unknown-bid")) {
            val extras = Bundle().apply {
                putString("ml_ad_unit_id", "feed-unit")
                putString("ml_ad_unit_name", "feed")
                putString("ml_bid_id", bidId)
            }
            AnaCustomEventBanner().requestBannerAd(AdsTestSupport.activity, listener,
                null, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE, request, extras)
        }
        // Each request gets exactly one answer. The live bid answers with its AnaAdView, and the
        // unknown id fails with error code 0.
        assertEquals(2, answers.size)
        assertTrue(answers[0] is AnaAdView)
        assertEquals(0, answers[1])
        // Once served, the live bid is no longer returned by getActiveBid.
        assertNull(bids.getActiveBid(live.id))
    }
}

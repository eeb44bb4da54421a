/*
 * Runs the real app start with the ads SDK and checks, against the shared local ads server, that
 * the SDK initializes, preloads a feed banner and loads interstitials, and that the feed, browser
 * and chat screens show those ads. Before each test, `start` records the current bid counts,
 * rebuilds the SDK's dependency graph on this test's application, signs in, launches
 * `WMainActivity` and waits for initialization. After each test, `stop` finishes the launcher, so
 * the next test starts a fresh SDK session. The server keeps every won bid across tests, so each
 * test only checks that the counts grew past its own baseline. The web view shadow makes
 * `loadDataWithBaseURL` report a finished page, which the ads need before they render.
 */
package sh.whisper.ads

import ai.brireno.medialabads2.BrireNoAds
import ai.brireno.medialabads2.ana.AnaWebView
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.di.DaggerSdkComponent
import ai.brireno.medialabads2.di.SdkModule
import ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialActivity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import sh.whisper.FragmentNavigator
import sh.whisper.LocalWhisper
import sh.whisper.R
import sh.whisper.WMainActivity
import sh.whisper.data.W
import sh.whisper.data.WFeed
import sh.whisper.event.EventBus
import sh.whisper.fragments.WMessageFragment
import sh.whisper.remote.LocalServers
import sh.whisper.ui.BannerAdCard
import stubs.servers.ads.AdsServer

/** The ads SDK as the app's start runs it and the app's screens show its ads, from the ads server stand-in. */
// Native graphics: the interstitial's close button image is decoded as on a device
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own (instrumentedPackages): the ads SDK is process-wide, and launchers other tests leave open keep its session
@Config(application = LocalWhisper::class, shadows = [AdsFromStartTest.PageLoadingWebView::class], instrumentedPackages = ["sh.whisper.ads"])
class AdsFromStartTest {

    /** Web views finish the pages they are given, as on a device (the ads render only then). */
    @Implements(WebView::class)
    class PageLoadingWebView : ShadowWebView() {
        @Implementation
        override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
            // Fires the client's page-load callbacks first. The super call then records the data,
            // which the feed test reads back through `lastLoadDataWithBaseURL`.
            performSuccessfulPageLoadClientCallbacks()
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        }
    }

    /**
     * One server object is shared by the whole process, so its request and bid logs build up
     * across tests rather than starting empty.
     */
    private val server = AdsServer.shared()
    private lateinit var controller: ActivityController<WMainActivity>
    private lateinit var main: WMainActivity
    /**
     * Baselines taken before this test's launch, because the launch itself wins bids. The tests
     * compare against these numbers, never against absolute counts.
     */
    private var feedBidsBefore = 0
    private var interstitialBidsBefore = 0

    /** Feed banner and interstitial bids won so far (the server hears of each won bid). */
    private fun feedBids() = server.invalidatedBids().count { "feed-unit" in it }
    /**
     * Matches by substring of each logged bid, so an entry that names both units counts for both.
     */
    private fun interstitialBids() = server.invalidatedBids().count { "interstitial-unit" in it }

    companion object {
        /** The API stand-in's home feeds carry a banner_ad card. */
        @JvmStatic
        @BeforeClass
        fun serveABannerCard() {
            // Seeded once for the class, before any launcher starts, so the first home feed page
            // the app fetches already carries the card.
            LocalServers.start().api.seedCard("banner_ad")
        }
    }

    @Before
    fun start() {
        // Read before the activity is built; reading them after the launch could already include
        // the launch's own bids and hide them.
        feedBidsBefore = feedBids()
        interstitialBidsBefore = interstitialBids()
        val app = RuntimeEnvironment.getApplication()
        val ads = BrireNoAds.instance
        // The SDK's graph is a process singleton, built once: on this test's app, as in a new process
        Dagger.sdkComponent = DaggerSdkComponent.builder().sdkModule(SdkModule(
            app, ads.rootActivityProvider, ads.adActivityProvider, ads.adActivityRegistry,
            app.packageName, "1.0", app.getString(R.string.ana_api_key), null
        )).build()
        // Reset before the launcher starts, because the launch begins interstitial loading right
        // away.
        BrireNoInterstitialController().resetCounts()
        LocalServers.start()
        LocalServers.pointAppAndSignIn(app)
        // `setup()` takes the activity through create, start and resume, which runs the app's
        // start code, including the SDK's initialization.
        controller = Robolectric.buildActivity(WMainActivity::class.java).setup()
        main = controller.get()
        // `await` polls the condition until it holds or times out, and returns false on timeout,
        // which fails the setup.
        assertTrue(LocalServers.await { ads.isInitializationComplete() })
    }

    /** Leaving the launcher ends the SDK's session (the next start initializes it again). */
    @After
    fun stop() {
        // Finishing the activity before closing the controller ends the SDK session; without this,
        // the next test could reuse this session.
        main.finish()
        controller.close()
    }

    @Test
    fun adsSdkInitializesFromTheStartAndTellsItsListeners() {
        // A verify request on the server shows that initialization reached the network rather than
        // completing only locally.
        assertTrue(server.requests().contains("/apps/verify"))
        // the interstitial manager's init listener (added by the launcher) heard it: its pending first load goes out
        assertTrue(LocalServers.await { interstitialBids() > interstitialBidsBefore })
    }

    @Test
    fun feedShowsTheBannerCard() {
        // the start preloads the feed's banner
        assertTrue(LocalServers.await { feedBids() > feedBidsBefore })
        // Runs the UI work posted by the feed load, so the tab views exist before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle()
        // the user taps POPULAR: the served page's banner_ad card shows the preloaded ad
        val root = main.window.decorView
        (findText(root, "POPULAR")!!.parent as View).performClick()
        // Waits for both the card and the web view inside it, because the card is bound after the
        // page loads.
        assertTrue(LocalServers.await { find(root, BannerAdCard::class.java)?.let { find(it, AnaWebView::class.java) } != null })
        val webView = find(find(root, BannerAdCard::class.java)!!, AnaWebView::class.java)!!
        // The markup the shadow recorded for the web view is the ad the server returned, which
        // shows the preloaded ad was used.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("<div id=\"ad\">Ad</div>"))
    }

    @Test
    fun browserAndChatScreensShowAnInterstitial() {
        // the start loads the first interstitial
        assertTrue(LocalServers.await { interstitialBids() > interstitialBidsBefore })
        shadowOf(Looper.getMainLooper()).idle()
        // a whisper opens in the browser, which shows it in the SDK's activity
        openBrowser(LocalServers.start().api.widOf("Who else is up?"))
        // `nextStartedActivity` takes the intent off the queue, so the check at the end of the
        // test sees only the second interstitial.
        val shown = shadowOf(main).nextStartedActivity
        assertEquals(AnaInterstitialActivity::class.java.name, shown?.component?.className)
        assertTrue(InterstitialAdManager.getInstance().isShowingInterstitial)

        // closed, the next one loads; chat on the whisper shows it
        val before = interstitialBids()
        // Starts the SDK's activity from the captured intent and closes it with its button; `use`
        // closes the controller once the click is done.
        Robolectric.buildActivity(AnaInterstitialActivity::class.java, shown).setup().use { it.get().closeButton.performClick() }
        assertTrue(LocalServers.await { interstitialBids() > before })
        val navigator = FragmentNavigator.getInstance()
        // The click is retried on every poll, because `chat_meta` may not exist yet. Polling stops
        // once the chat fragment is on top.
        assertTrue(LocalServers.await {
            navigator.topFragment.view?.findViewById<View>(R.id.chat_meta)?.performClick()
            navigator.topFragment is WMessageFragment
        })
        // Opening the chat started the interstitial activity again.
        assertEquals(AnaInterstitialActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    private fun openBrowser(wid: String) {
        // A single-whisper feed, passed as a parcelable under `wfeed_key` with the event the app
        // uses to open the browser.
        val feed = WFeed(W.WType.WWidPush)
        feed.setWid(wid)
        EventBus.dispatchEvent("add_single_whisper_browser_fragment", null, Bundle().apply { putParcelable("wfeed_key", feed) })
        // Runs the fragment transaction the event posted, so the browser is open when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findText(v: View, text: String): View? {
        // Depth-first search in child order: returns the first `TextView` whose whole text
        // matches, or null when there is none.
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun <T : View> find(v: View, type: Class<T>): T? {
        // Same walk as `findText`, but matching by class; `cast` gives back the typed view.
        if (type.isInstance(v)) return type.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), type)?.let { return it }
        return null
    }
}

/*
 * Loads the interstitial unit's ANA creative, waits until the listener hears it loaded, then
 * checks showing, dismissal and the counting rules that gate shows and loads. loaded() reads the
 * AnaAdController from the private "controller" field of the loader's anaInterstitial by
 * reflection, because the test must finish the creative's page on its web view by hand. The
 * @Before step clears the SDK manager and resets the interstitial counts, so counts from one test
 * do not gate the next.
 */
package ai.brireno.medialabads2.interstitials

import ai.brireno.medialabads2.AdsTestSupport
import ai.brireno.medialabads2.AdsTestSupport.idleUntil
import ai.brireno.medialabads2.BrireNoAds
import ai.brireno.medialabads2.ana.AnaAdController
import ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController
import ai.brireno.medialabads2.interstitials.internal.ana.AnaInterstitialActivity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The interstitial as the app's chat and browser screens show it, from the ads stand-in. */
// Native graphics: the close button's encoded image is decoded as on a device
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class InterstitialAdsTest {

    private val events = mutableListOf<String>()

    private val listener = object : BrireNoInterstitial.InterstitialListener {
        override fun onAdDisplayFailed(errorCode: Int) { events += "display failed" }
        override fun onInterstitialClicked() { events += "clicked" }
        override fun onInterstitialDismissed() { events += "dismissed" }
        override fun onInterstitialDisplayed() { events += "displayed" }
        override fun onLoadFailed(errorCode: Int) { events += "failed $errorCode" }
        override fun onLoadSucceeded() { events += "loaded" }
    }

    @Before
    fun freshSdk() {
        BrireNoAds.instance.brireNoAdsSdkManager = null
        BrireNoInterstitialController().resetCounts()
    }

    /** Loads the `interstitial` unit; its ANA creative renders off screen until its page finishes. */
    private lateinit var anaController: AnaAdController

    private fun loaded(): BrireNoInterstitial {
        AdsTestSupport.started()
        val interstitial = BrireNoInterstitial()
        interstitial.initialize(AdsTestSupport.activity, listener)
        interstitial.loadAd()
        // The controller must be initialized before its interstitialLoader is read.
        idleUntil { interstitial.controller.isInitialized }
        val ana = interstitial.controller.interstitialLoader.anaInterstitial
        // The private "controller" field is filled in later, so the test waits until it is
        // non-null before casting it.
        val field = ana.javaClass.getDeclaredField("controller").apply { isAccessible = true }
        idleUntil { field.get(ana) != null }
        anaController = field.get(ana) as AnaAdController
        val webView = anaController.webView
        // Finishing the page by hand completes the off-screen render, and only then is
        // onLoadSucceeded heard.
        shadowOf(webView).webViewClient.onPageFinished(webView, "about:blank")
        idleUntil { "loaded" in events }
        return interstitial
    }

    @Test
    fun interstitialShowsOnATriggerInItsOwnActivityUntilClosed() {
        val interstitial = loaded()
        // showAd returns whether it showed. The first trigger shows, and "displayed" follows
        // "loaded".
        assertTrue(interstitial.showAd("chat"))
        assertEquals(listOf("loaded", "displayed"), events)
        // shown once: a second trigger waits for the next load
        assertFalse(interstitial.showAd("browser"))

        // the SDK's activity shows the rendered ad by its bid until it is closed
        val intent = Intent(AdsTestSupport.activity, AnaInterstitialActivity::class.java)
            .putExtra(AnaInterstitialActivity.KEY_BID_ID, anaController.bid.id)
        val activity = Robolectric.buildActivity(AnaInterstitialActivity::class.java, intent).setup().get()
        // The close button reports the dismissal to the listener and finishes the activity.
        activity.closeButton.performClick()
        idleUntil { "dismissed" in events }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun interstitialCountsGateShowsAndLoads() {
        val interstitial = loaded()
        val controller = interstitial.controller
        // two user actions are needed before a show
        controller.adUnit = controller.adUnit.copy(interstitialMinimumActions = 2, interstitialMaxPerSession = 1)
        // The first trigger counts as one action and does not show. The second reaches two and
        // shows.
        assertFalse(interstitial.showAd("chat"))
        assertTrue(interstitial.showAd("chat"))
        // one load per session: the next load fails at once
        interstitial.loadAd()
        // The load fails at once with code -1, since the last event is read without waiting.
        assertEquals("failed -1", events.last())
        interstitial.destroy()
    }
}

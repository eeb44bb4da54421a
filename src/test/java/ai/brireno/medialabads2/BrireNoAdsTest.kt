/*
 * Robolectric tests of the newer ads SDK through the BrireNoAds singleton: initialization and its
 * listeners, user targeting, consent calls, revenue, the redirect blocker and the debug options
 * screen. Each test calls AdsTestSupport.started(), which returns the manager whose user,
 * preferences, repositories and analytics the assertions then inspect. Requests and headers
 * recorded by the shared server show what reached the network, and idleUntil waits for
 * asynchronous results. Tests that change process-wide settings (test headers, the fcap bypass,
 * the user email) put them back in finally blocks so later tests start without them.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.AdsTestSupport.idleUntil
import ai.brireno.medialabads2.AdsTestSupport.server
import ai.brireno.medialabads2.AdsTestSupport.started
import ai.brireno.medialabads2.analytics.AdRevenueInfo
import ai.brireno.medialabads2.analytics.AdRevenueListener
import ai.brireno.medialabads2.analytics.RevenueAnalyticsDelegate
import ai.brireno.medialabads2.cmp.ConsentCompletionListener
import ai.brireno.medialabads2.data.UserGender
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker
import ai.brireno.medialabads2.network.ApiManager
import ai.brireno.medialabads2.network.SelmeMexIdFetcher
import ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsView
import ai.brireno.medialabads2.util.StackTraceProvider
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.EditorInfo
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The ads SDK's jobs through BrireNoAds, against the ads server stand-in. */
@RunWith(RobolectricTestRunner::class)
class BrireNoAdsTest {

    @Test
    fun initializeVerifiesWithTheServerAndReportsToItsListeners() {
        // initEvents records the listener calls made during init; a single "succeeded" means
        // success was reported exactly once.
        val manager = started()
        assertEquals(listOf("succeeded"), AdsTestSupport.initEvents)
        assertTrue(BrireNoAds.instance.isInitializationComplete())
        assertTrue(server.requests().contains("/apps/verify"))
        assertEquals(AdsTestSupport.uid, manager.user.uid)
        // set before initialize, applied to the manager it created
        assertEquals("pub-7", manager.user.publisherUid)
        // the partner SDK named by apps/verify is started
        assertTrue(com.amazon.device.ads.AdRegistration.isInitialized())
        // the ad units of apps/verify are configured
        assertEquals(setOf("feed", "singleton", "interstitial"), manager.adUnitConfigManager.getAdUnitMap()!!.keys)
    }

    @Test
    fun initListenersAddedLaterHearTheResultAtOnce() {
        // Init has already finished when this listener is added, yet it is told at once: heard is
        // checked right after adding, with no idling.
        started()
        val heard = mutableListOf<String>()
        BrireNoAds.instance.addSdkInitListener(object : SdkInitListener {
            override fun onInitSucceeded() { heard += "succeeded" }
            override fun onInitFailed(code: Int, message: String?) { heard += "failed" }
            override fun onDestroyed() {}
        })
        assertEquals(listOf("succeeded"), heard)
    }

    @Test
    fun userTargetingReachesTheUserAndIdentityFetch() {
        val manager = started()
        val ads = BrireNoAds.instance
        // The email is passed with surrounding spaces and mixed case; the test checks only that it
        // leads to an identity fetch.
        ads.setUserAge(31)
        ads.setUserGender(UserGender.FEMALE)
        ads.setUserPhone("+1 (212) 555-0187")
        ads.setContentUrls(listOf("https://example.com/story"))
        ads.setUserEmail(" Jane@Example.com ")
        assertEquals(31, manager.user.age)
        assertEquals(UserGender.FEMALE, manager.user.gender)
        assertEquals("+1 (212) 555-0187", manager.user.phone)
        assertEquals(listOf("https://example.com/story"), manager.contentUrls.urls)
        // Age is also persisted, as the string "31", in shared preferences.
        assertEquals("31", manager.sharedPreferences.getString("ai.brireno.age", null))
        // a new email fetches its identity envelope
        idleUntil { manager.propertyRepository.getProperty(SelmeMexIdFetcher.KEY_ENVELOPE) != null }
        assertTrue(server.requests().contains("/apps/selmemex"))
        // an age of 0 and a null email clear them again
        ads.setUserAge(0)
        ads.setUserEmail(null)
        assertNull(manager.user.age)
        assertNull(manager.sharedPreferences.getString("ai.brireno.age", null))
        assertNull(manager.propertyRepository.getProperty(SelmeMexIdFetcher.KEY_ENVELOPE))
    }

    @Test
    fun consentCallsReachTheConsentPlatform() {
        started()
        val ads = BrireNoAds.instance
        // no consent is required here: no privacy options, no form to show
        assertFalse(ads.shouldAllowUserInitiatedConsentUpdate())
        // Answers are recorded in call order, so the expected list also checks which call
        // completed and which failed.
        val answers = mutableListOf<String>()
        val listener = object : ConsentCompletionListener {
            override fun onCompleted() { answers += "completed" }
            override fun onConsentFormFailed(code: Int, message: String?) { answers += "failed" }
        }
        // With no consent required, the form call completes; the user-initiated update is not
        // allowed here, so it fails.
        ads.showConsentFormIfRequired(AdsTestSupport.activity, listener)
        ads.showUserInitiatedConsentUpdateForm(AdsTestSupport.activity, listener)
        idleUntil { answers.size == 2 }
        assertEquals(listOf("completed", "failed"), answers)
    }

    @Test
    fun revenueReachesTheRevenueListener() {
        val manager = started()
        val received = mutableListOf<AdRevenueInfo>()
        BrireNoAds.instance.addRevenueListener(object : AdRevenueListener {
            override fun onRevenue(info: AdRevenueInfo) { received += info }
        })
        // adUnitId is what the receiver reads back as adUnit, and revenue is what it reads back as
        // value.
        val info = AdRevenueInfo(source = "ASSEMBLY", adUnitId = "feed-unit", adUnitName = "feed", revenue = 0.02, currency = "USD")
        // The delegate wraps the manager's analytics, and registered revenue listeners hear the
        // report synchronously: received is checked with no idling.
        RevenueAnalyticsDelegate(manager.analytics).reportRevenue(info, "request-1")
        assertEquals(listOf(info), received)
        assertEquals("feed-unit", received[0].adUnit)
        assertEquals(0.02, received[0].value!!, 0.0)
    }

    @Test
    fun redirectBlockerStopsLaunchesFromAdCodeOnly() {
        started()
        // The instance exists only once the SDK has started, hence the non-null assertion.
        val blocker = RedirectBlocker.instance!!
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/"))
        var launched = 0
        // launched by the app's own code: allowed
        blocker.stackTraceProvider = StackTraceProvider { listOf(StackTraceElement("sh.whisper.ui.Feed", "open", "Feed.java", 1)) }
        blocker.onAllowed(view) { launched++ }
        assertEquals(1, launched)
        // launched from an ad SDK named by apps/verify, without a click: blocked
        blocker.stackTraceProvider = StackTraceProvider { listOf(StackTraceElement("com.applovin.impl.Ad", "run", "Ad.java", 1)) }
        blocker.onAllowed(view) { launched++ }
        assertEquals(1, launched)
        // unless whitelisted
        blocker.onAllowed(Intent(view).putExtra("ai.brireno.whitelist", true)) { launched++ }
        assertEquals(2, launched)
    }

    @Test
    fun testHeadersAndFcapBypassSetInTheDebugOptionsGoOnTheNextRequest() {
        started()
        // The theme is set on the created activity before setup runs, so the options view is
        // inflated under it.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java)
            .also { it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light) }.setup().get()
        val options = AssemblyOptionsView(activity)
        activity.setContentView(options)
        val binding = options.binding!!
        // The header is typed as "Name:value" and applied on the IME done action, not as the text
        // changes.
        binding.editTextHeader.setText("X-Test-Case:debug-options")
        binding.editTextHeader.onEditorAction(EditorInfo.IME_ACTION_DONE)
        options.findViewById<android.view.View>(R.id.toggle_fcap).performClick()
        // Counts earlier identity requests so that index before is the first request made after
        // the options were set.
        val before = server.requestHeaders("/apps/selmemex").size
        try {
            // A new email triggers an identity fetch, used here as the next request that must
            // carry the headers.
            BrireNoAds.instance.setUserEmail("options@example.com")
            idleUntil { server.requestHeaders("/apps/selmemex").size > before }
            val headers = server.requestHeaders("/apps/selmemex")[before]
            assertEquals("debug-options", headers.getFirst("X-Test-Case"))
            assertEquals("skip", headers.getFirst("X-Fcap-Skip"))
        } finally {
            // These are process-wide static settings and the stored email; restoring them keeps
            // them from leaking into later tests.
            ApiManager.testHeaders = null
            ApiManager.bypassFcap = false
            BrireNoAds.instance.setUserEmail(null)
        }
    }

    @Test
    fun cohortSetInTheDebugOptionsIsStillThereWhenTheOptionsAreMadeAnew() {
        started()
        // Each call builds a new activity and a new options view, so nothing carries over between
        // calls except what was saved.
        val options = {
            val activity = Robolectric.buildActivity(ComponentActivity::class.java)
                .also { it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light) }.setup().get()
            AssemblyOptionsView(activity).also { activity.setContentView(it) }
        }
        val cohort = options().binding!!.editTextCohort
        cohort.setText("qa-cohort")
        // The done action saves the cohort, which the second, newly built view then reads back.
        cohort.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // as after the restart the options ask for: a new screen, a new view model
        assertEquals("qa-cohort", options().binding!!.editTextCohort.text.toString())
    }
}

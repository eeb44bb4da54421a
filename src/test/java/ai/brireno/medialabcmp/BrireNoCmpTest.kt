/*
 * Robolectric tests of the consent SDK through the BrireNoCmp singleton: the init status, the rule
 * set override, the consent activity and its WebView, subresource errors while loading, and the
 * JavaScript bridge. setUp points the auth base URL preference and the event uploader's BASE_URL
 * at local servers, sets http.agent when it is missing, and clears the rule set override and
 * ConsentManager state so each test starts unconfigured. init() runs cmp.init for one user id and
 * pumps the main looper until the status listener answers, so shouldRequestConsent and the vendor
 * checks can be read straight afterwards. The consent server is shared and keeps stored consent
 * per package and user id, which is why each test uses its own user id.
 */
package ai.brireno.medialabcmp

import ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsViewModel
import ai.brireno.medialabads2.ui.sdk.options.MLCMPRuleSetEditText
import ai.brireno.medialabcmp.di.Dagger
import ai.brireno.medialabcmp.network.ApiService
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ContextThemeWrapper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.preference.PreferenceManager
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.servers.analytics.AnalyticsServer
import stubs.servers.auth.AuthServer
import stubs.servers.consent.ConsentServer
import stubs.servers.consent.ConsentStrings

/**
 * The consent jobs through BrireNoCmp against the consent stand-in. CMP init also starts the event
 * tracker and its auth session, which go to the analytics and auth stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class BrireNoCmpTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = ConsentServer.shared()
    private val cmp = BrireNoCmp.instance
    /**
     * Null until the listener answers; init resets it first so the wait is for this call's answer,
     * not an earlier one.
     */
    private var status: Boolean? = null

    /**
     * Runs the main looper's queued tasks and sleeps 10 ms between checks, so work that finishes
     * on other threads and posts back still gets run; fails with "timed out" after 10 seconds.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Before
    fun setUp() {
        // The two string resources are joined and passed to AuthServer.shared; the auth base URL
        // is stored with a trailing slash.
        val salt = app.getString(sh.whisper.R.string.brireno_c1) + app.getString(sh.whisper.R.string.brireno_c2)
        // commit, not apply, so the preference is written before init reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("ai.brireno.medialabauth.base_url", AuthServer.shared(salt).baseUrl() + "/").commit()
        // the event tracker's uploader (public static setting of a package-private class)
        Class.forName("sh.whisper.eventtracker.EventUploader").getField("BASE_URL")
            .apply { isAccessible = true }.set(null, AnalyticsServer.shared().baseUrl() + "/")
        // set by the Android runtime on devices; the CMP client sends it as User-Agent
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        // Clearing the override and the manager's state keeps one test's consent answer from
        // carrying into the next.
        ApiService.ruleSetDebugOverride = null
        ConsentManager.instance.resetForTests()
    }

    private fun init(id: String) {
        status = null
        cmp.init(app, id, server.baseUrl(), null, object : ConsentStatusListener {
            override fun onStatusReceived(consentRequired: Boolean) { status = consentRequired }
            // Any error code fails the test at once.
            override fun onError(errorCode: Int) = throw AssertionError("error $errorCode")
        })
        idleUntil { status != null }
    }

    @Test
    fun initTellsWhetherToAskAndWhichVendorsMayRun() {
        init("user-gdpr")
        // This user must be asked, the consent page URL is ready, and vendor 3 is not allowed
        // before any choice is made.
        assertTrue(status!! && cmp.shouldRequestConsent() && cmp.consentUrlAvailable())
        assertFalse(cmp.isVendorAllowed(3))
        // outside GDPR nobody is asked and every vendor may run
        ConsentManager.instance.resetForTests()
        // With the override "0" the next consent request gets the not-required answer.
        ApiService.ruleSetDebugOverride = "0"
        init("user-elsewhere")
        assertFalse(status!! || cmp.shouldRequestConsent())
        assertTrue(cmp.isVendorAllowed(3))
    }

    @Test
    fun ruleSetSetInTheDebugOptionsGoesOnTheConsentRequest() {
        // The field needs a themed context. Bound to a view model over the default preferences, it
        // stores the rule set that the next consent request carries, giving the same not-required
        // answer as the "0" override.
        val field = MLCMPRuleSetEditText(ContextThemeWrapper(app, com.google.android.material.R.style.Theme_MaterialComponents_Light))
        val options = AssemblyOptionsViewModel(PreferenceManager.getDefaultSharedPreferences(app))
        field.bindController(options)
        field.setRuleSet("0")
        init("user-rule-set")
        assertFalse(status!!)
    }

    @Test
    fun consentActivityShowsThePageAndKeepsTheChoice() {
        init("user-asked")
        var changed: String? = null
        var displayed = false
        // True means the consent page started loading; the activity opens only after the page
        // reports it has finished.
        assertTrue(cmp.showConsentActivityAsync(app, object : CmpListener {
            override fun onConsentStatusChanged(newConsentData: String) { changed = newConsentData }
            override fun onConsentActivityDisplayed() { displayed = true }
            override fun onConsentActivityError(statusCode: Int?, message: String?) = throw AssertionError(message)
        }))
        // the WebView has loaded the page (Robolectric's WebView loads nothing by itself)
        val loader = ConsentManager.instance.consentWebViewLoader
        val webView = loader.getWebView()!!
        val client = shadowOf(webView).webViewClient
        // Reporting the page as finished is what marks it displayed and starts ConsentActivity.
        client.onPageFinished(webView, loader.url)
        assertTrue(displayed)
        // The intent the SDK started, used below to build the real activity under Robolectric.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ConsentActivity::class.java.name, intent.component!!.className)

        // use closes the activity controller once the block ends.
        Robolectric.buildActivity(ConsentActivity::class.java, Intent(intent)).setup().use { controller ->
            assertTrue(controller.get().findViewById<android.view.ViewGroup>(R.id.cmpWebViewContainer).getChildAt(0) === webView)
            // the user taps "Accept all" on the page
            val page = URL(loader.url).readText()
            val accept = Regex("id=\"accept\" href=\"([^\"]+)\"").find(page)!!.groupValues[1]
            // true means the client handled the accept link itself: it records the choice and
            // finishes the activity.
            assertTrue(client.shouldOverrideUrlLoading(webView, accept))
            assertTrue(controller.get().isFinishing)
        }
        // The new consent data handed to onConsentStatusChanged contains "tcfV1".
        assertTrue(changed!!.contains("tcfV1"))
        // The choice is sent to the server asynchronously, so the test waits until it is stored
        // for this package and user.
        idleUntil { server.storedConsentString(app.packageName, "user-asked") != null }
        // After a reset, init for the same user finds the stored consent: no request, and vendor 3
        // is now allowed.
        ConsentManager.instance.resetForTests()
        init("user-asked")
        assertFalse(cmp.shouldRequestConsent())
        assertTrue(cmp.isVendorAllowed(3))
    }

    @Test
    fun aFailedImageOnTheConsentPageStillLetsItShow() {
        init("user-icon")
        var result: String? = null
        // A loader built outside ConsentManager has to be injected by hand before init.
        val loader = ConsentWebViewLoader()
        Dagger.cmpComponent.inject(loader)
        loader.init(app, server.baseUrl() + "/ccui", object : ConsentActivityLoadListener {
            override fun onLoadSucceeded() { result = "shown" }
            override fun onLoadFailed(statusCode: Int?, message: String?) { result = "failed $statusCode" }
        })
        val webView = loader.getWebView()!!
        val client = shadowOf(webView).webViewClient
        // A subresource request (isForMainFrame false) for an image on the page.
        val icon = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(server.baseUrl() + "/icon.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A 404 on that image, followed by page finished, still ends in success and a ready
        // loader.
        client.onReceivedHttpError(webView, icon, WebResourceResponse("image/png", null, 404, "Not Found", null, null))
        client.onPageFinished(webView, loader.url)
        assertEquals("shown", result)
        assertTrue(loader.isReady)
    }

    @Test
    fun jsBridgeAnswersCmpCommandsFromTheStoredConsent() {
        init("user-bridge")
        // Stores a GDPR flag and a consent string under the IAB keys that the bridge reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("IABConsent_SubjectToGDPR", "1")
            .putString("IABConsent_ConsentString", ConsentStrings.encode(0, 7, 1, 180, setOf(1, 2), 5, setOf(1, 3), false, false))
            .commit()
        val webView = WebView(app)
        val bridge = cmp.getCmpJSBridge(app, webView)
        // A URL outside the mlcmp scheme is not handled, so the WebView would load it as usual.
        assertFalse(bridge.handleCmpCommand("https://example.org/"))
        // The param is the URL-encoded list [1,2,3]; callId c1 must come back in the answer.
        assertTrue(bridge.handleCmpCommand("mlcmp://getVendorConsents?param=%5B1%2C2%2C3%5D&callId=c1"))
        // The bridge answers by evaluating JavaScript on the WebView, which the shadow records.
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("cmpBridge.setReturnData(") && js.endsWith(", true, \"c1\");"))
        // The expected maps follow the two id sets given to the encoder: vendorConsents marks 1
        // and 3 true, the other map marks 1 and 2 true.
        assertTrue(js, js.contains("\"vendorConsents\":{\"1\":true,\"2\":false,\"3\":true}"))
        assertTrue(js, js.contains("\"gdprApplies\":true") && js.contains("\"1\":true,\"2\":true,\"3\":false"))
        assertTrue(bridge.handleCmpCommand("mlcmp://getPublisherConsents?callId=c2"))
        // With no publisher consents stored, the answer is null with false.
        assertEquals("cmpBridge.setReturnData(null, false, \"c2\");", shadowOf(webView).lastEvaluatedJavascript)
    }
}

/*
 * Shared test setup for the newer SDK: started() points the SDK's environment and analytics base
 * URLs at the local servers through the default preferences, builds an activity, registers it,
 * sets a user id and initializes, then idleUntil runs the main looper until the uid, consent and
 * init callbacks have all answered. initEvents, uid and activity are shared state written by those
 * callbacks and read by the tests.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.cmp.ConsentStatus
import ai.brireno.medialabads2.cmp.ConsentStatusListener
import ai.brireno.medialabads2.cmp.RequirementSet
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.di.DaggerSdkComponent
import ai.brireno.medialabads2.di.SdkModule
import ai.brireno.medialabads2.ui.sdk.environment.DefaultEnvironmentDelegate
import ai.brireno.medialabanalytics.di.BASE_URL_PREF
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.preference.PreferenceManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.servers.ads.AdsServer
import stubs.servers.analytics.AnalyticsServer

/**
 * The ads SDK is a process singleton (BrireNoAds.instance, one Dagger component): it is started
 * once per test sandbox, against the ads and analytics stand-ins, and the tests share it.
 */
internal object AdsTestSupport {
    val server: AdsServer by lazy { AdsServer.shared() }

    /**
     * One entry per init callback, in order; started() waits for at least one.
     */
    val initEvents = mutableListOf<String>()
    var uid: String? = null

    val initListener = object : SdkInitListener {
        override fun onInitSucceeded() { initEvents += "succeeded" }
        override fun onInitFailed(code: Int, message: String?) { initEvents += "failed $code" }
        override fun onDestroyed() { initEvents += "destroyed" }
    }

    lateinit var activity: ComponentActivity

    /** Starts the SDK as the app does (ad activity registered, then initialize) on first use. */
    fun started(): BrireNoAdsSdkManager {
        val ads = BrireNoAds.instance
        // Returns the existing manager only once initialization is complete; otherwise the full
        // start runs again.
        ads.brireNoAdsSdkManager?.let { if (ads.isInitializationComplete()) return it }
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the URLs are in place before initialize reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(DefaultEnvironmentDelegate.ENVIRONMENT_URL_KEY, server.baseUrl())
            .putString(BASE_URL_PREF, AnalyticsServer.shared().baseUrl())
            .commit()
        if (Dagger.isInitialized()) {
            // Started earlier in this sandbox (by another test's app): a fresh graph on this app.
            Dagger.sdkComponent = DaggerSdkComponent.builder().sdkModule(SdkModule(
                app, ads.rootActivityProvider, ads.adActivityProvider, ads.adActivityRegistry,
                app.packageName, "1.0", "test-key", null
            )).build()
            // Cleared so that the manager returned at the end is the one initialize sets up on the
            // new graph.
            ads.brireNoAdsSdkManager = null
        }
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Set by either consent callback, so a consent failure also lets the start finish.
        var consentAnswered = false
        ads.setUserId("pub-7")
        ads.registerAdActivity(activity)
        ads.initialize(
            app, autoShowPrivacyConsent = false, cohort = "c1", sdkListener = initListener,
            uidListener = object : BrireNoUidListener {
                override fun onUidReady(uid: String?) { AdsTestSupport.uid = uid }
            },
            consentStatusListener = object : ConsentStatusListener {
                override fun onConsentStatusReceived(requirementSet: RequirementSet, status: ConsentStatus) { consentAnswered = true }
                override fun onConsentStatusFailed(code: Int, message: String?) { consentAnswered = true }
            },
        )
        // All three callbacks must have answered before the manager is handed out.
        idleUntil { uid != null && consentAnswered && initEvents.isNotEmpty() }
        return ads.brireNoAdsSdkManager!!
    }

    /** Runs the main looper until [done] holds (the SDK also works on its own threads). */
    fun idleUntil(done: () -> Boolean) {
        // Fifteen seconds; past that, check throws IllegalStateException "timed out".
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives the SDK's own threads time to post their results between
            // idles.
            Thread.sleep(10)
        }
    }
}

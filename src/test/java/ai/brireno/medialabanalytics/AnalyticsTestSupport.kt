/*
 * Shares one AnalyticsServer across the test run and offers three helpers: pointing the SDK's
 * base-URL preference at that server, building the SDK's API client with extra interceptors, and
 * pumping the main looper until a condition holds. useStandIn must run before the SDK reads its
 * base URL, and api calls it first for that reason.
 */
package ai.brireno.medialabanalytics

import ai.brireno.medialabanalytics.di.BASE_URL_PREF
import ai.brireno.medialabanalytics.di.SdkModule
import android.os.Looper
import androidx.preference.PreferenceManager
import okhttp3.Interceptor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.servers.analytics.AnalyticsServer

/** One analytics stand-in for the test run, and helpers that wait on the SDK's threads. */
internal object AnalyticsTestSupport {
    val server: AnalyticsServer by lazy { AnalyticsServer.shared() }

    /** Points the SDK of the current test's app at the stand-in. */
    fun useStandIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString(BASE_URL_PREF, server.baseUrl()).commit()
    }

    /** The SDK's own Retrofit API on its own client, with extra interceptors in front. */
    fun api(vararg interceptors: Interceptor): AnalyticsApi {
        useStandIn()
        val app = RuntimeEnvironment.getApplication()
        val client = AnalyticsApi.createOkHttpClient(app, LogcatLogger).newBuilder()
        // Each interceptor is inserted at index 0, so later arguments end up ahead of earlier
        // ones, and all of them run before the client's own interceptors.
        interceptors.forEach { client.interceptors().add(0, it) }
        return SdkModule(app).provideAnalyticsApi(client.build())
    }

    /** Runs the main looper until [done] holds (the SDK also works on its own threads). */
    fun idleUntil(done: () -> Boolean) {
        // Gives up after ten seconds of wall time; the ten-millisecond sleep lets the SDK's other
        // threads progress between looper passes.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}

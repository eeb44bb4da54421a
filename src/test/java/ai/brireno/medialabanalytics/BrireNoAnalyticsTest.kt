/*
 * Drives the analytics entry point end to end under Robolectric. Each test initializes its own
 * instance against the shared AnalyticsServer and waits for the SDK to report its uid. It then
 * acts and reads back what the server received under that uid. Every wait goes through idleUntil,
 * because the SDK posts to the main looper and also works on its own threads.
 */
package ai.brireno.medialabanalytics

import ai.brireno.medialabanalytics.AnalyticsTestSupport.idleUntil
import ai.brireno.medialabanalytics.AnalyticsTestSupport.server
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The analytics jobs through the SDK's entry class against the analytics stand-in. */
@RunWith(RobolectricTestRunner::class)
class BrireNoAnalyticsTest {
    // A fresh instance per test: the shared one keeps the component of whoever initialized it first.
    private val analytics = BrireNoAnalytics()

    /**
     * The preference is written before initialize so the SDK picks up the server URL; getUid
     * answers through a callback, so the looper is pumped until it has fired.
     */
    private fun start(): String {
        AnalyticsTestSupport.useStandIn()
        analytics.initialize(RuntimeEnvironment.getApplication())
        var uid: String? = null
        analytics.getUid { uid = it }
        idleUntil { uid != null }
        return uid!!
    }

    @Test
    fun tracksEventsWithSuperPropertiesAndFlushes() {
        val uid = start()
        analytics.addSuperProperties(mapOf("plan" to "free"))
        analytics.trackEvent("Screen Viewed", mapOf("screen" to "home"))
        analytics.removeSuperProperties(listOf("plan"))
        analytics.trackEvent("Button Tapped")
        analytics.flushEventsQueue()
        // Waits only for the last event; the assertions below then read every event by name, and
        // getValue throws if one is missing.
        idleUntil { server.events(uid).any { it["event"].asString == "Button Tapped" } }

        val events = server.events(uid).associateBy { it["event"].asString }
        val viewed = events.getValue("Screen Viewed")["properties"].asJsonObject
        assertEquals("home", viewed["screen"].asString)
        assertEquals("free", viewed["plan"].asString)
        assertEquals(uid, viewed["distinct_id"].asString)
        // Removing plan between the two calls, with the flush only after both, shows that super
        // properties are merged when an event is tracked, not when it is sent.
        assertFalse(events.getValue("Button Tapped")["properties"].asJsonObject.has("plan"))
        // a uid made on this device is announced once
        assertEquals(uid, events.getValue("User Created")["properties"].asJsonObject["uid"].asString)
    }

    @Test
    fun heartbeatsWhileTheAppIsInFront() {
        val uid = start()
        // A back-off of 30 seconds from the server sets the gap before the next heartbeat, which
        // the idleFor steps below check at 29 and then 30 seconds.
        server.setBackOffSeconds(30)
        var completed = 0
        analytics.addHeartbeatListener(object : HeartbeatListener {
            override fun onHeartbeat() {}
            override fun onHeartbeatCompleted(success: Boolean) { if (success) completed++ }
        })
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Moving the process lifecycle to resumed is what starts the heartbeats; the finally block
        // moves it to stopped even when an assertion fails.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        try {
            idleUntil { completed == 1 }
            val first = server.heartbeats(uid).single()["properties"].asJsonObject
            assertEquals(uid, first["uid"].asString)
            // the next one waits for the server's back-off
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
            assertEquals(1, server.heartbeats(uid).size)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            idleUntil { completed == 2 }
            // Both heartbeats carry the same session_id because the process never left the
            // foreground between them.
            assertEquals(first["session_id"], server.heartbeats(uid)[1]["properties"].asJsonObject["session_id"])
        } finally {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
    }
}

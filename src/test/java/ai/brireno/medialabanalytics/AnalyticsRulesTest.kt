/*
 * Exercises Datametrical's event queue and Heartbeat on the main looper with a fake clock, a
 * hand-driven lifecycle, and an api whose interceptor can throw IOException to act as no network.
 * Events leave when five are queued or when the ten-second timer fires. The queue keeps the newest
 * 200 while posts fail. Heartbeats repeat at the interval the server sets, stop while paused, and
 * start a new session after three minutes away. Tests run posted work with idle() and move time
 * with idleFor, while moving now moves both fake clocks.
 */
package ai.brireno.medialabanalytics

import ai.brireno.medialabanalytics.AnalyticsTestSupport.idleUntil
import ai.brireno.medialabanalytics.AnalyticsTestSupport.server
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.preference.PreferenceManager
import java.io.IOException
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The event queue's flush and cap rules, and the heartbeat's back-off and session reset. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsRulesTest {
    private val main = Handler(Looper.getMainLooper())
    /**
     * owner refers to lifecycle, declared after it. This works because getLifecycle reads the
     * property only when called, after construction.
     */
    private val owner = object : LifecycleOwner {
        override fun getLifecycle(): Lifecycle = lifecycle
    }
    /**
     * createUnsafe gives a registry without main-thread checks, so events can be handled directly
     * from the test.
     */
    private val lifecycle = LifecycleRegistry.createUnsafe(owner)
    /**
     * Both fake clocks return this same value, so advancing now moves elapsed time and epoch time
     * together.
     */
    private var now = 10_000_000L
    private val clock = object : ElapsedTimeClock {
        override fun elapsedTimeMs() = now
    }
    private val time = object : CurrentTime {
        override fun currentEpochTimeMs() = now
    }
    private var offline = false
    private val api = AnalyticsTestSupport.api(Interceptor { chain ->
        if (offline) throw IOException("offline") else chain.proceed(chain.request())
    })
    /**
     * The heartbeat shares the handler, lifecycle, api and clocks, so the offline switch and now
     * apply to it too.
     */
    private val heartbeat = Heartbeat(main, lifecycle, api, clock, time, LogcatLogger)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A started Datametrical working on the main looper, for a user who already has a uid. */
    private fun datametrical(uid: String): Datametrical {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        prefs.edit().putString("ai.brireno.medialabanalytics.UID", uid).commit()
        return Datametrical(RuntimeEnvironment.getApplication(), main, api, heartbeat, lifecycle, LogcatLogger, UidPreferences(prefs))
            .also { it.initialize(); idle() }
    }

    private fun names(uid: String) = server.events(uid).map { it["event"].asString }

    @Test
    fun flushesAtFiveEventsAndEveryTenSeconds() {
        val d = datametrical("rules-flush")
        // Four queued events send nothing. The fifth flushes all five in order.
        repeat(4) { d.trackEvent("e$it") }
        idle()
        assertEquals(0, server.events("rules-flush").size)
        d.trackEvent("e4")
        idle()
        assertEquals(listOf("e0", "e1", "e2", "e3", "e4"), names("rules-flush"))
        d.trackEvent("late")
        // A single event below the count goes out when the ten-second timer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("late", names("rules-flush").last())
    }

    @Test
    fun keepsTheNewestTwoHundredWhileOffline() {
        val d = datametrical("rules-cap")
        offline = true
        // The queue holds at most 200, keeping the newest. The two exception reports count within
        // the 200, so the oldest events, e1 and e10 among them, are gone while e210 stays.
        for (i in 1..210) d.trackEvent("e$i")
        idle()
        offline = false
        // flushEventsQueue posts at once instead of waiting for the count or the timer.
        d.flushEventsQueue()
        idle()
        val sent = names("rules-cap")
        assertEquals(200, sent.size)
        assertTrue("e210" in sent && "e1" !in sent && "e10" !in sent)
        // the failed posts report themselves, twice at most
        assertEquals(2, sent.count { it == "Datametrical Exception" })
    }

    @Test
    fun heartbeatBacksOffAndStartsANewSessionAfterThreeMinutesAway() {
        server.setBackOffSeconds(40)
        var completed = 0
        heartbeat.addHeartbeatListener(object : HeartbeatListener {
            override fun onHeartbeat() {}
            override fun onHeartbeatCompleted(success: Boolean) { completed++ }
        })
        heartbeat.initialize("rules-hb")
        idle()
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        idleUntil { completed == 1 }
        // At 39 seconds only the first beat has gone out. One more second reaches 40 and sends the
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39))
        assertEquals(1, server.heartbeats("rules-hb").size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { completed == 2 }

        fun awayFor(minutes: Long) {
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)) // none while paused
            now += minutes * 60_000
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            val before = completed
            idleUntil { completed == before + 1 }
        }
        // Four beats in all: the first, the one after 40 seconds, one after two minutes away, and
        // one after three. Two minutes keeps the session, so sessions[0] equals sessions[2]. Three
        // minutes starts a new session whose duration is 0.
        awayFor(2)
        awayFor(3)
        val sessions = server.heartbeats("rules-hb").map { it["properties"].asJsonObject["session_id"].asString }
        assertEquals(4, sessions.size)
        assertEquals(sessions[0], sessions[2])
        assertNotEquals(sessions[2], sessions[3])
        assertEquals(0L, server.heartbeats("rules-hb")[3]["properties"].asJsonObject["duration"].asLong)
    }

    @Test
    fun quickPauseAndResumeKeepsOneHeartbeatLoop() {
        server.setBackOffSeconds(40)
        var sent = 0
        val completed = AtomicInteger()
        val requests = AtomicInteger()
        // the first answer is held until the second is handled, as the main thread handles answers one at a time
        val inTurn = Heartbeat(main, lifecycle, AnalyticsTestSupport.api(Interceptor { chain ->
            val first = requests.incrementAndGet() == 1
            chain.proceed(chain.request()).also { if (first) while (completed.get() == 0) Thread.sleep(10) }
        }), clock, time, LogcatLogger)
        inTurn.addHeartbeatListener(object : HeartbeatListener {
            override fun onHeartbeat() { sent++ }
            override fun onHeartbeatCompleted(success: Boolean) { completed.incrementAndGet() }
        })
        inTurn.initialize("rules-hb-once")
        idle()
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        idle()
        // back before the first answer: both answers arrive while resumed
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        idleUntil { completed.get() == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        // Two answered beats plus one after a 40-second interval make three. A second loop left
        // running would raise the count.
        assertEquals(3, sent)
    }
}

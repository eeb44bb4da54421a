/*
 * Sends a heartbeat request at intervals while the process is resumed, carrying the latest super
 * properties plus session data. Each method that takes uid, super properties or session state
 * posts to the main handler, so that state is handled on one thread. initialize must be called:
 * startWithUid stores the uid and starts observing the lifecycle. Each resume may start a new
 * session and sends a heartbeat right away. After that, HeartbeatCallback drives the chain by
 * scheduling the next send from the server's back-off, and a pause cancels the pending send.
 */
package ai.brireno.medialabanalytics

import ai.brireno.medialabanalytics.util.Base64EncoderUtil
import android.os.Handler
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Example: paused at 100000 ms and resumed at 300000 ms gives 200000, which is at least 180000, so
 * a new session starts.
 */
internal const val SESSION_ID_RESET_THRESHOLD_MS = 1000L * 60 * 3 // reset sessionId if heartbeats stay paused for at least 3min
/**
 * Wait used when the server gives no back-off or the request fails.
 */
internal const val DEFAULT_BACK_OFF_SECONDS = 20

/**
 * Helper class to track reoccurring heartbeats.
 */
@Singleton
@RestrictTo(LIBRARY)
internal open class Heartbeat @Inject constructor(
    @Named("main") private val handler: Handler,
    private val processLifecycle: Lifecycle,
    private val analyticsApi: AnalyticsApi,
    private val elapsedTimeClock: ElapsedTimeClock,
    private val currentTime: CurrentTime,
    internal val logger: Logger
) {

    // Public API --------------------------------------------------------------------------------
    /**
     * Initialize heartbeats with the given [uid].
     *
     * Safe to call from any thread.
     */
    internal open fun initialize(uid: String) {
        handler.post { startWithUid(uid) }
    }

    internal open fun addHeartbeatListener(heartbeatListener: HeartbeatListener) {
        listeners.add(heartbeatListener)
    }

    internal open fun removeHeartbeatListener(heartbeatListener: HeartbeatListener) {
        listeners.remove(heartbeatListener)
    }

    /**
     * Replace the properties that are sent with every heartbeat.
     *
     * Safe to call from any thread.
     */
    internal open fun setSuperProperties(superPropertiesJson: JsonObject) {
        handler.post { applySuperProperties(superPropertiesJson) }
    }

    /**
     * Session start on elapsedTimeClock; the heartbeat duration is measured from here.
     */
    private var sessionStartMs = 0L
    /**
     * Starts at 0, so on the first resume the gap equals the clock's current reading.
     */
    private var pausedAtMs = 0L
    /**
     * Set once by startWithUid; initialized checks it before heartbeats run.
     */
    private lateinit var uid: String

    /**
     * A single instance, so removeCallbacks can cancel any scheduled or posted send.
     */
    private val heartbeatRunnable = Runnable { sendHeartbeat() }

    private var sessionId: UUID = UUID.randomUUID()

    /**
     * Replaced as a whole by setSuperProperties; sendHeartbeat writes its own fields into it
     * before each send.
     */
    private var superProperties = JsonObject() // Super properties are custom properties set by the developer

    internal val listeners = CopyOnWriteArraySet<HeartbeatListener>()

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            logger.v("Heartbeat", "pause at ${elapsedTimeClock.elapsedTimeMs()}")
            pausedAtMs = elapsedTimeClock.elapsedTimeMs()
            cancelScheduledHeartbeats()
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            logger.v("Heartbeat", "resume at ${elapsedTimeClock.elapsedTimeMs()}")
            // Before startWithUid has run, resume does nothing. Once it has, adding the observer
            // while already resumed delivers onResume, which sends the first heartbeat.
            if (initialized) {
                updateSessionID()
                cancelScheduledHeartbeats()
                confineToMainThread(heartbeatRunnable)
            }
        }
    }

    internal val initialized: Boolean
        get() = if (::uid.isInitialized) {
            true
        } else {
            logger.d("Heartbeat", "Not initialized yet")
            false
        }

    internal fun cancelScheduledHeartbeats() {
        handler.removeCallbacks(heartbeatRunnable)
    }

    internal fun confineToMainThread(runnable: Runnable) {
        handler.post(runnable)
    }

    /**
     * Does nothing unless resumed, so a response that arrives after a pause ends the chain until
     * the next onResume.
     */
    internal fun scheduleNextHeartbeat(seconds: Int) {
        if (processLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            cancelScheduledHeartbeats()
            handler.postDelayed(heartbeatRunnable, seconds * 1000L)
        }
    }

    internal fun updateSessionID() {
        val elapsedTime = elapsedTimeClock.elapsedTimeMs()
        val timeDiff = elapsedTime - pausedAtMs
        // Start a new session if the time since onPause reaches SESSION_ID_RESET_THRESHOLD_MS
        if (timeDiff >= SESSION_ID_RESET_THRESHOLD_MS) {
            sessionId = UUID.randomUUID()
            sessionStartMs = elapsedTime
            logger.v("Heartbeat", "updateSessionID: $sessionId timeDiff (sec): ${timeDiff / 1000}")
            BrireNoAnalytics.instance.trackEvent("Heartbeat Session")
        }
    }

    private fun sendHeartbeat() {
        // Drops a send that was posted just before a pause.
        if (!processLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            logger.e("Heartbeat", "Heartbeat attempted while not resumed")
            return
        }

        for (listener in listeners) {
            listener.onHeartbeat()
        }
        logger.v("Heartbeat", "trackHeartbeat")
        val heartbeatEvent = JsonObject()
        val duration = elapsedTimeClock.elapsedTimeMs() - sessionStartMs
        logger.v("Heartbeat", "SessionID: $sessionId duration: $duration")
        // These fields are written into the stored super-properties object itself, so they stay
        // there until setSuperProperties replaces it.
        superProperties.addProperty("time", currentTime.currentEpochTimeMs())
        superProperties.addProperty("session_id", sessionId.toString())
        superProperties.addProperty("duration", duration)
        superProperties.addProperty("uid", uid)
        superProperties.addProperty("distinct_id", uid)

        heartbeatEvent.addProperty("event", "heartbeat")
        heartbeatEvent.add("properties", superProperties)
        logger.v("Heartbeat", "Heartbeat with UID = ${superProperties["uid"]}")
        val r = heartbeatEvent.toString()
        // No next heartbeat is scheduled here; HeartbeatCallback does that on response or failure.
        analyticsApi.trackHeartbeat(uid, Base64EncoderUtil.encode(r)).enqueue(HeartbeatCallback(this))
    }

    /**
     * Store the [uid], record the session start and observe the process lifecycle.
     */
    private fun startWithUid(uid: String) {
        // Later calls with another uid are ignored.
        if (!::uid.isInitialized) {
            logger.d("Heartbeat", "Not initialized yet")
            sessionStartMs = elapsedTimeClock.elapsedTimeMs()
            this.uid = uid
            processLifecycle.addObserver(lifecycleObserver)
        }
    }

    private fun applySuperProperties(superPropertiesJson: JsonObject) {
        superProperties = superPropertiesJson
    }
}

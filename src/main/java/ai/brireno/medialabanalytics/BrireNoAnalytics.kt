package ai.brireno.medialabanalytics

import ai.brireno.medialabanalytics.di.Dagger
import ai.brireno.medialabanalytics.di.DaggerSdkComponent
import ai.brireno.medialabanalytics.di.SdkModule

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Pair

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo

import javax.inject.Inject

/**
 * Main class of the analytics SDK. Provides an object to reference (singleton instance),
 * methods used for flow initialization and for all kind of analytics events, and others
 * for managing the analytics events system and listeners.
 */

open class BrireNoAnalytics {
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @Suppress("LeakingThis")
    @Inject internal lateinit var datametrical: Datametrical

    /**
     * One shared instance, created when the class loads; injection happens later during
     * initializeSdk.
     */
    companion object {
        /**
         * @suppress
         */
        @JvmField
        val instance: BrireNoAnalytics = BrireNoAnalytics()

        /**
         * The shared instance, in the accessor form that Java and Kotlin callers use.
         */
        @JvmStatic
        fun getInstance(): BrireNoAnalytics = instance
    }

    /**
     * flag to enforce SDK initialization order
     */
    @Volatile
    private var initialized = false

    /**
     * Main handler to run instructions on the main thread
     */

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Current UID listeners for the instance
     */

    private val uidListeners = mutableListOf<UidListener>()

    /**
     * Lets tests drive posted work directly on this handler.
     */
    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun getHandlerForTests(): Handler {
        return mainHandler
    }

    /** @suppress
     *  runs contents on main thread for reentrancy and concurrency safety
     */

    @MainThread
    private fun initializeSdk(context: Context) {
        // just in case of accidental double initialize calls.
        // will not completely prevent reentrancy
        if (initialized) return

        // use the application context so that an activity or view context is not leaked
        val appContext = context.applicationContext

        // The component is built before inject(this) so that datametrical exists; any member call
        // on datametrical before this point throws because the lateinit is still unset.
        Dagger.sdkComponent = DaggerSdkComponent.builder()
            .sdkModule(SdkModule(appContext))
            .build()

        Dagger.sdkComponent.inject(this)

        // no threading needed, already on the main thread
        datametrical.initialize()

        // Set only after datametrical.initialize() returns, so posted calls never reach a
        // half-initialized datametrical; if initialize() throws, the flag stays false and a later
        // initialize() retries.
        initialized = true

        // pass uid to UidListeners.
        notifyUidListeners()
    }

    /**
     * @suppress
     * This method is here for compatibility with old Java clients
     * This method is the legacy version. Use [BrireNoAnalytics.trackEvent] instead.
     */
    @Deprecated(
        """This method is here for compatibility with old Java clients""",
        ReplaceWith("""trackEvent(eventName: String, properties: Map<String, Any> = null)""")
    )
    /**
     * Duplicate keys collapse to the last pair, as associate keeps the later value.
     */
    open fun trackEvent(eventName: String, vararg properties: Pair<String, Any>) =
        trackEvent(eventName, properties.associate { it.first to it.second })

    /**
     * Records analytics event
     * @param[eventName] name of analytics event
     * @param[properties] analytics parameters, optional
     */
    open fun trackEvent(eventName: String,
             properties: Map<String, Any?>? = null) {
        // Each call is queued to the main thread, so it runs only after any earlier initialize()
        // post; calls made before initialize() was posted are dropped with an error log, not
        // buffered.
        mainHandler.post {
            if (isInitialized()) {
                datametrical.trackEvent(eventName, properties)
            }
        }
    }

    /**
     * @suppress
     * This method is here for compatibility with old Java clients
     * This method is the legacy version. Use [BrireNoAnalytics.addSuperProperties] instead.
     */
    @Deprecated(
        """This method is here for compatibility with old Java clients""",
        ReplaceWith("""addSuperProperties(properties: Map<String, Any>)""")
    )
    /**
     * As with trackEvent, a repeated key keeps only its last value.
     */
    open fun addSuperProperties(vararg properties: Pair<String, Any>) =
        addSuperProperties(properties.associate { it.first to it.second })

    /**
     * Adds key-value pairs that are [sent](EventListener.onEvent(JSONObject)) with all analytics events.
     *
     * @see [removeSuperProperties]
     */
    open fun addSuperProperties(properties: Map<String, Any?>) {
        mainHandler.post {
            if (isInitialized()) {
                datametrical.addSuperProperties(properties)
            }
        }
    }

    /**
     * @suppress
     * This method is here for compatibility with old Java clients
     * This method is the legacy version. Use [BrireNoAnalytics.removeSuperProperties] instead.
     */
    open fun removeSuperProperties(vararg properties: String) =
        removeSuperProperties(properties.toList())

    /**
     * Removes key-value pairs that are [sent](EventListener.onEvent(JSONObject)) with all analytics events.
     *
     * @see [addSuperProperties]
     */
    open fun removeSuperProperties(properties: List<String>) {
        mainHandler.post {
            if (isInitialized()) {
                datametrical.removeSuperProperties(properties)
            }
        }
    }

    /**
     * Flush all internal analytics event queues to listeners
     */
    open fun flushEventsQueue() {
        mainHandler.post {
            if (isInitialized()) {
                datametrical.flushEventsQueue()
            }
        }
    }

    /**
     * Adds a callback that is [invoked](EventListener.onEvent(JSONObject)) as each event is recorded,
     * as opposed to the lower frequency [callbacks](HeartbeatListener.onHeartbeat(List<JSONObject>)) for batches of events.
     *
     * @see [removeEventListener]
     */
    open fun addEventListener(listener: EventListener) {
        mainHandler.post {
            if (isInitialized()) {
                datametrical.addEventListener(listener)
            }
        }
    }

    /**
     * Removes a callback from a list of EventListeners.
     *
     * @see [addEventListener]
     */
    open fun removeEventListener(listener: EventListener) {
        mainHandler.post {
            if (isInitialized()) {
                datametrical.removeEventListener(listener)
            }
        }
    }

    /**
     * Adds a callback that is [invoked](HeartbeatListener.onHeartbeat(List<JSONObject>)) after a
     * batch of analytics events have flushed.
     *
     * @see [removeHeartbeatListener]
     */
    open fun addHeartbeatListener(listener: HeartbeatListener) {
        mainHandler.post {
            if (isInitialized()) {
                datametrical.addHeartbeatListener(listener)
            }
        }
    }

    /**
     * Removes a callback from a list of HeartbeatListeners.
     *
     * @see [addHeartbeatListener]
     */
    open fun removeHeartbeatListener(listener: HeartbeatListener) {
        mainHandler.post {
            if (isInitialized()) {
                datametrical.removeHeartbeatListener(listener)
            }
        }
    }

    /**
     * Initializes the SDK
     * May be called from multiple contexts. This is the first call in the flow.
     * @param[context] Android application or activity context
     */
    open fun initialize(context: Context) {
        // Posting means a burst of calls from any thread run one after another on the main thread,
        // where the initialized check stops repeats.
        mainHandler.post { initializeSdk(context) }
    }

    /**
     * Adds a callback that is [invoked](UidListener.onUidReady(String)) with either an existing or
     * newly generated Uid.  Callbacks registered before the SDK is initialized are held and
     * invoked on the main thread once it initializes.  Callbacks registered after initialization
     * are invoked immediately.
     *
     * ```kotlin
     * myAnalytics.getUid { uid ->
     *     // handle uid here
     * }
     * ```
     *
     * @see [UidListener]
     */
    fun getUid(uidListener: UidListener): Unit {
        // The listener is added under the lock first, so a notify running on the main thread
        // either includes it or the isInitialized check below sees true and notifies it here.
        synchronized(this) { uidListeners.add(uidListener) }
        // This path may run off the main thread, so onUidReady is then invoked on the caller's
        // thread rather than the main thread.
        if (isInitialized()) {
            notifyUidListeners()
        }
    }

    /**
     * @suppress
     */
    internal fun notifyUidListeners() {
        // The list is cleared after notifying, so each listener fires at most once; a listener
        // added twice is invoked twice.
        synchronized(this) {
            // Requires datametrical to be injected; reaching here before initializeSdk has run
            // throws on the unset lateinit.
            val realId = datametrical.getUid()
            uidListeners.forEach {
                it.onUidReady(realId)
            }
            uidListeners.clear()
        }
    }

    /**
     * Logs an error and returns false if initialize has not completed yet
     */
    private fun isInitialized(): Boolean {
        // Reads the volatile flag, so a value set on the main thread is visible to callers on
        // other threads.
        if (!initialized) {
            Log.e(
                "BrireNoAnalytics",
                "Must call initialize first"
            )
        }
        return initialized
    }

    /**
     * Sets the flag without building the component, so datametrical must be supplied by the test.
     */
    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun initializeForTests() {
        initialized = true
    }
}

/*
 * Collects analytics events on a worker Handler, merges them with a shared set of super
 * properties, and uploads them in batches. It also passes those super properties on to Heartbeat.
 * The entry points trackEvent, addSuperProperties, removeSuperProperties and the two schedule
 * functions only post work to the handler, and the companion functions do the changes there, so
 * eventQueue, superProperties and pendingEvents are changed on that one thread. initialize must
 * run first. It registers the lifecycle observer and the wifi callback, starts the periodic flush,
 * and posts base properties, orientation and the uid in that order. Events tracked before the uid
 * is applied wait in pendingEvents and are replayed when applyUserId runs.
 */
package ai.brireno.medialabanalytics

import ai.brireno.medialabanalytics.util.Base64EncoderUtil

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Named

import org.json.JSONObject

import retrofit2.Response

private const val TAG = "Datametrical"

/**
 * Largest number of events kept; once the queue grows past this, trackEvent drops the oldest, so
 * event 201 pushes out event 1.
 */
private const val EVENT_QUEUE_MAX_SIZE = 200

// Queue size at which events are flushed right away
private const val flushQuantity = 5

/**
 * Delay in milliseconds between timed flushes; flushEvents posts itself again with this delay
 * while active is true.
 */
private const val flushInterval = 10_000L

// Number of failures reported as events before resetting on success
private const val FAILURE_EVENT_LIMIT = 2

/**
 * HTTP status on which flushEvents throws away the whole batch instead of keeping it for the next
 * flush.
 */
private const val BAD_REQUEST = 400

/**
 * Checked in initialize before the wifi network callback is registered.
 */
private const val WIFI_PERMISSION = "android.permission.ACCESS_NETWORK_STATE"

const val KEY_WIFI = "\$wifi"
const val KEY_SCREEN_ORIENTATION = "screen_orientation"

const val QUEUE_FLUSH_DELAY_MS = 1000L * 10 // 10sec
const val EVENT_COUNT_FLUSH_THRESHOLD = 5
const val MAX_QUEUE_SIZE = 200
const val EVENT_SCREEN_ORIENTATION_CHANGED = "Screen Orientation Changed"

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal open class Datametrical(
    private val context: Context,
    @Named("worker") private val handler: Handler,
    private val analyticsApi: AnalyticsApi,
    private val heartbeat: Heartbeat,
    private val processLifecycle: Lifecycle,
    private val logger: Logger,
    val uidPreferences: UidPreferences,
) {

    /**
     * Set by applyUserId and sent with every batch upload; null until then.
     */
    private var distinctId: String? = null

    /**
     * Gates the companion trackEvent: while false, events go to pendingEvents instead of
     * eventQueue.
     */
    private var userReady = false

    private val eventQueue = ArrayDeque<JsonObject>()

    private val superProperties = JsonObject()

    private val eventListeners = CopyOnWriteArraySet<EventListener>()

    private val flushQueueRunnable = FlushQueueRunnable()

    /**
     * Event names and properties tracked before the uid was applied, in the order they arrived;
     * applyUserId replays them and then clears the list.
     */
    private val pendingEvents = ArrayList<Pair<String, Map<String, Any?>?>>()

    /**
     * Written by the lifecycle observer and read on the worker thread; flushEvents schedules
     * itself again only while this is true.
     */
    @Volatile
    private var active = false

    /**
     * Count of non-success HTTP responses since the last successful post; only the first
     * FAILURE_EVENT_LIMIT of them are reported as events.
     */
    private var postFailures = 0

    /**
     * Same as postFailures, but counts IOExceptions other than UnknownHostException.
     */
    private var exceptionFailures = 0

    private var wifiConnected = false

    companion object {

        internal val UID_CREATED_EVENT: String = "User Created"

        /**
         * Runs for every tracked event. Only a change from the stored orientation updates the
         * screen_orientation super property and tracks an orientation event, and because that
         * event is posted, it enters the queue after the event that triggered the check.
         */
        @WorkerThread
        private fun updateScreenOrientation(screenOrientation: ScreenOrientation, datametrical: Datametrical) {
            if (datametrical.screenOrientation != screenOrientation) {
                datametrical.logger.v(TAG, "updateScreenOrientation - old: ${datametrical.screenOrientation} new: $screenOrientation")
                datametrical.screenOrientation = screenOrientation
                datametrical.updateSuperProperties(mapOf("screen_orientation" to screenOrientation.toString()))
                datametrical.trackEvent("Screen Orientation Changed", mapOf("extra" to screenOrientation.toString()))
            }
        }

        /**
         * Worker-thread body of trackEvent. The event becomes {"event": name, "properties": super
         * properties merged with the caller's properties plus time}, is appended to eventQueue,
         * and the queue reaching flushQuantity uploads at once.
         */
        private fun trackEvent(datametrical: Datametrical, properties: Map<String, Any?>?, eventName: String) {
            if (datametrical.userReady) {
                val currentOrientation = ScreenOrientation.fromAndroidOrientation(datametrical.context.resources.configuration.orientation)
                updateScreenOrientation(currentOrientation, datametrical)

                // putProperty drops null values from this object, so a caller's null never reaches
                // mergeProperties and the matching super property stays in the event.
                val eventProperties = JsonObject()
                properties?.forEach { (key, value) ->
                    datametrical.putProperty(eventProperties, key, value)
                }

                val finalProperties = datametrical.mergeProperties(datametrical.superProperties, eventProperties)
                // Added after the merge, so it overrides any time key from either source.
                finalProperties.addProperty("time", System.currentTimeMillis())
                val eventDescription = JsonObject()
                eventDescription.addProperty("event", eventName)
                eventDescription.add("properties", finalProperties)
                datametrical.logger.v(TAG, "trackEvent: $eventDescription")
                // Listeners receive only the caller's properties, not the merged set.
                for (listener in datametrical.eventListeners) {
                    listener.onEvent(eventName, eventProperties)
                }
                datametrical.eventQueue.addLast(eventDescription)
                if (datametrical.eventQueue.size > EVENT_QUEUE_MAX_SIZE) {
                    datametrical.logger.v(TAG, "trimQueue - Queue at capacity. Dropping events.")
                    do {
                        val droppedEvent = datametrical.eventQueue.removeFirst()
                        datametrical.logger.v(TAG, "Dropped event - ${droppedEvent.get("event")?.asString}")
                    } while (datametrical.eventQueue.size > EVENT_QUEUE_MAX_SIZE)
                }
                datametrical.logger.v(TAG, "flushQueueIfNecessary - size: ${datametrical.eventQueue.size}")
                // With flushQuantity 5, the fifth queued event triggers an immediate upload; the
                // pending timed flush is removed first, and flushEvents posts a new one if active.
                if (datametrical.eventQueue.size >= flushQuantity) {
                    datametrical.handler.removeCallbacks(datametrical.flushQueueRunnable)
                    datametrical.flushEvents()
                }
            } else {
                datametrical.pendingEvents += Pair(eventName, properties)
            }
        }

        /**
         * Sets distinctId and the uid super properties, then opens userReady. It then replays
         * pendingEvents through the public trackEvent, which posts them behind this task in their
         * original order.
         */
        private fun applyUserId(datametrical: Datametrical, uid: String) {
            datametrical.logger.v(TAG, "setUserId: $uid")
            datametrical.distinctId = uid
            datametrical.updateSuperProperties(mapOf("uid" to uid, "distinct_id" to datametrical.distinctId))
            datametrical.userReady = true
            datametrical.pendingEvents.forEach {
                datametrical.logger.v(TAG, "Tracking pre init event: ${it.first}")
                datametrical.trackEvent(it.first, it.second)
            }
            datametrical.pendingEvents.clear()
        }

        /**
         * Fills superProperties with device, app, screen, carrier and wifi values. When initialize
         * posts it, it runs before applyUserId, so distinct_id is still null here and is
         * overwritten later. It writes without notifying Heartbeat; the screen_orientation update
         * that initialize posts next passes the full set on.
         */
        private fun setBaseProperties(datametrical: Datametrical, context: Context) {

            datametrical.superProperties.addProperty("distinct_id", datametrical.distinctId)
            datametrical.superProperties.addProperty("app_id", context.packageName)
            datametrical.superProperties.addProperty("mp_lib", "android")
            datametrical.superProperties.addProperty("\$os", "Android")
            datametrical.superProperties.addProperty("\$os_version", Build.VERSION.RELEASE ?: "UNKNOWN")
            datametrical.superProperties.addProperty("\$manufacturer", Build.MANUFACTURER ?: "UNKNOWN")
            datametrical.superProperties.addProperty("\$brand", Build.BRAND ?: "UNKNOWN")
            datametrical.superProperties.addProperty("\$model", Build.MODEL ?: "UNKNOWN")

            // Density comes from the configuration. Pixel size comes from window metrics on
            // Android R and later and from the default display before that, and both stay 0 when
            // no WindowManager is returned.
            val displayMetrics = context.resources.configuration
            val screenDpi = displayMetrics.densityDpi

            var width = 0
            var height = 0

            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R) {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                val windowMetrics = windowManager?.currentWindowMetrics
                if (windowMetrics != null) {
                    width = windowMetrics.bounds.width()
                    height = windowMetrics.bounds.height()
                }
            } else {
                val metrics = DisplayMetrics()
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                val display = windowManager?.defaultDisplay
                if (display != null) {
                    display.getMetrics(metrics)
                    width = metrics.widthPixels
                    height = metrics.heightPixels
                }
            }

            datametrical.superProperties.addProperty("\$screen_dpi", screenDpi)
            datametrical.superProperties.addProperty("\$screen_height", height)
            datametrical.superProperties.addProperty("\$screen_width", width)

            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                if (packageInfo?.versionName != null) {
                    datametrical.superProperties.addProperty("\$app_version", packageInfo.versionName)
                }

            } catch (e: PackageManager.NameNotFoundException) {
                datametrical.logger.e(TAG, "System information constructed with a context that apparently doesn't exist.")
            }

            // Any exception here only means $carrier is left out.
            try {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                val carrier = telephonyManager?.networkOperatorName
                if (carrier != null) {
                    datametrical.superProperties.addProperty("\$carrier", carrier)
                }
            } catch (e: Exception) {
                datametrical.logger.e(TAG, "createBaseEventProperties ex: ${e}")
            }

            // Holds whatever the wifi callback has reported so far; later changes arrive through
            // applyWifiConnected.
            datametrical.superProperties.addProperty("\$wifi", datametrical.wifiConnected)
        }

        @WorkerThread
        private fun applyWifiConnected(datametrical: Datametrical, connected: Boolean) {
            datametrical.wifiConnected = connected
            datametrical.updateSuperProperties(mapOf("\$wifi" to connected))
        }

        /**
         * Removes the keys, then hands Heartbeat a deep copy, so the fields Heartbeat writes into
         * its copy do not reach this object.
         */
        @WorkerThread
        private fun applyRemoveSuperProperties(removeSuperProperties: List<String>, datametrical: Datametrical) {
            removeSuperProperties.forEach {
                datametrical.superProperties.remove(it)
            }
            datametrical.heartbeat.setSuperProperties(datametrical.superProperties.deepCopy())
        }

        @WorkerThread
        private fun runAddSuperProperties(datametrical: Datametrical, properties: Map<String, Any?>) {
            datametrical.updateSuperProperties(properties)
        }
    }

    @Volatile
    private var screenOrientation = ScreenOrientation.UNKNOWN

    private var initStarted = AtomicBoolean(false)

    internal fun addEventListener(listener: EventListener) {
        eventListeners.add(listener)
    }

    internal fun removeEventListener(listener: EventListener) {
        eventListeners.remove(listener)
    }

    internal fun addHeartbeatListener(listener: HeartbeatListener) {
        heartbeat.addHeartbeatListener(listener)
    }

    internal fun removeHeartbeatListener(listener: HeartbeatListener) {
        heartbeat.removeHeartbeatListener(listener)
    }

    /**
     * Callable from any thread; the event itself is handled on the worker handler.
     */
    internal open fun trackEvent(eventName: String, properties: Map<String, Any?>? = null) {
        handler.post { trackEvent(this, properties, eventName) }
    }

    internal open fun addSuperProperties(properties: Map<String, Any?>) {
        handler.post {
            runAddSuperProperties(this, properties)
        }
    }

    internal open fun removeSuperProperties(properties: List<String>) {
        handler.post {
            applyRemoveSuperProperties(properties, this)
        }
    }

    @SuppressLint("MissingPermission")
    internal fun initialize() {
        // compareAndSet lets the body run once even when calls race; every later call only logs.
        if (initStarted.compareAndSet(false, true)) {
            processLifecycle.addObserver(lifecycleObserver)
            // Without this permission no wifi callback is registered and $wifi stays false.
            if (context.checkCallingOrSelfPermission(WIFI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    val connector = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    connector?.registerNetworkCallback(
                        NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .build(),
                        DatametricalRegisterForWifiConnectivityChangesClosure(this)
                    )
                } catch (e: Exception) {
                    logger.e("Datametrical", "registerForWifiConnectivityChanges ex: $e")
                }
            }
            // The handler runs posts in order, so base properties, the orientation super property
            // and then the uid are applied in this order.
            active = true
            handler.postDelayed(flushQueueRunnable, flushInterval)
            scheduleBaseProperties(context)
            screenOrientation = ScreenOrientation.fromAndroidOrientation(context.resources.configuration.orientation)
            addSuperProperties(mapOf("screen_orientation" to "$screenOrientation"))
            // getUid runs on the calling thread; the uid it returns goes to both the worker
            // handler and Heartbeat.
            val uid = getUid()
            handler.post {
                applyUserId(this, uid)
            }
            heartbeat.initialize(uid)
            logger.v(TAG, "Initialized")
        } else {
            logger.v(TAG, "Already initialized")
        }
    }

    /**
     * Drops the pending delayed flush and runs one as soon as the handler is free.
     */
    internal fun flushEventsQueue() {
        handler.removeCallbacks(flushQueueRunnable)
        handler.post(flushQueueRunnable)
    }

    /**
     * The callback tracks UID_CREATED_EVENT through the posted trackEvent; if it runs before
     * applyUserId, the event waits in pendingEvents.
     */
    internal fun getUid(): String {
        return uidPreferences.getUid { trackEvent(UID_CREATED_EVENT) }
    }

    /**
     * Returns a deep copy of first with every key of second written over it, and when both hold an
     * object under a key, the two are merged recursively. Example: first {a:{x:1}, b:1} and second
     * {a:{y:2}, b:2} give {a:{x:1,y:2}, b:2}. If first holds a non-object where second has an
     * object, getAsJsonObject throws, the exception is logged and the key keeps first's value.
     */
    private fun mergeProperties(first: JsonObject, second: JsonObject): JsonObject {
        val result = first.deepCopy()
        for (key in second.keySet()) {
            val value = second.get(key)
            try {
                if (result.has(key)) {
                    if (value is JsonObject) {
                        val otherObject = first.getAsJsonObject(key)
                        result.add(key, mergeProperties(otherObject, value))
                    } else {
                        result.add(key, value)
                    }
                } else {
                    result.add(key, value)
                }
            } catch (e: Exception) {
                logger.e(TAG, "mergeProperties ex: $e")
            }
        }
        return result
    }

    // Flush events

    @WorkerThread
    internal fun flushEvents() {
        // Uploads the whole queue as one Base64-encoded JSON array with a blocking call, so it
        // must run off the main thread. Success clears the queue and both failure counters. Any
        // other outcome keeps the events for the next attempt, except a 400, which discards them.
        logger.v(TAG, "flushEvents - size: ${eventQueue.size}")
        if (eventQueue.size > 0) {
            val topicsArray = JsonArray(eventQueue.size)
            for (topic in eventQueue) {
                topicsArray.add(topic)
            }
            val dataString = topicsArray.toString()

            val encodedData = Base64EncoderUtil.encode(dataString)
            val call = analyticsApi.trackEvents(distinctId, encodedData)
            var response: Response<Void>? = null
            val postStart = SystemClock.elapsedRealtime()
            var duration: Long
            try {
                response = call.execute()
                if (response.isSuccessful) {
                    logger.v(TAG, "Successfully posted ${eventQueue.size} events")
                    exceptionFailures = 0
                    postFailures = 0
                    eventQueue.clear()
                } else {
                    duration = SystemClock.elapsedRealtime() - postStart
                    val code = response.code()
                    val message = response.message()
                    logger.e(TAG, "Failed to post events. code: $code, duration: $duration, message: $message")
                    // Post-increment: with a limit of 2, failures 0 and 1 are reported and later
                    // ones are not, until a success resets the count. The report is posted, so it
                    // joins the queue after this flush.
                    if (postFailures++ < FAILURE_EVENT_LIMIT) {
                        trackEvent("Datametrical Failure", mapOf("object_type" to code, "object_id" to message, "duration" to duration))
                    }
                    if (code == BAD_REQUEST) {
                        logger.e(TAG, "Received $BAD_REQUEST. Dropping events")
                        eventQueue.clear()
                    }
                }
            } catch (e: IOException) {
                duration = SystemClock.elapsedRealtime() - postStart
                logger.e(TAG, "Exception while posting events. duration: $duration, ex: $e")
                // UnknownHostException is never reported, and reports also need a non-blank
                // distinctId.
                if (e !is UnknownHostException && exceptionFailures++ < FAILURE_EVENT_LIMIT) {
                    if (!distinctId.isNullOrBlank()) {
                        trackEvent("Datametrical Exception", mapOf("object_type" to e.javaClass.name, "object_id" to e.message, "duration" to duration))
                    }
                }
            }
        }
        // Schedules the timed flush again whether or not anything was sent; after onPause the
        // timer stops.
        if (active) {
            handler.postDelayed(flushQueueRunnable, flushInterval)
        }
    }

    /**
     * Writes one value into a JsonObject by its type. null removes the key, and numbers, strings,
     * chars and booleans stay typed. org.json objects are reparsed from their string form into
     * Gson trees, Gson elements are added as they are, and anything else is stored as its
     * toString().
     */
    private fun putProperty(jsonObject: JsonObject, key: String, value: Any?) {
        when (value) {
            null -> {
                jsonObject.remove(key)
            }
            is Number -> {
                jsonObject.addProperty(key, value)
            }
            is String -> {
                jsonObject.addProperty(key, value)
            }
            is Char -> {
                jsonObject.addProperty(key, value)
            }
            is Boolean -> {
                jsonObject.addProperty(key, value)
            }
            is JSONObject -> {
                run {
                    val jsonParser = JsonParser()
                    jsonObject.add(key, jsonParser.parse(value.toString()))
                }
            }
            is JsonObject -> {
                jsonObject.add(key, value)
            }
            is JsonArray -> {
                jsonObject.add(key, value)
            }
            is JsonElement -> {
                jsonObject.add(key, value)
            }
            else -> {
                jsonObject.addProperty(key, value.toString())
            }
        }
    }

    /**
     * Applies each entry with putProperty, so a null value removes that super property, then hands
     * Heartbeat a deep copy.
     */
    @WorkerThread
    internal fun updateSuperProperties(superProperties: Map<String, Any?>) {
        for ((key, value) in superProperties) {
            putProperty(this.superProperties, key, value)
        }
        heartbeat.setSuperProperties(this.superProperties.deepCopy())
    }

    /**
     * Pause stops the timed flush from being scheduled again and flushes once; resume turns the
     * 10-second timer back on.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {

        override fun onPause(owner: LifecycleOwner) {
            logger.v(TAG, "pause")
            active = false
            flushEventsQueue()
        }

        override fun onResume(owner: LifecycleOwner) {
            logger.v(TAG, "resume")
            active = true
            handler.postDelayed(flushQueueRunnable, flushInterval)
        }
    }

    /**
     * Both schedule functions post their work, so superProperties is only written on the worker
     * thread.
     */
    fun scheduleBaseProperties(context: Context) {
        handler.post { setBaseProperties(this, context) }
    }

    fun scheduleWifiConnected(isConnected: Boolean) {
        handler.post { applyWifiConnected(this, isConnected) }
    }

    internal enum class ScreenOrientation {
        UNKNOWN,
        PORTRAIT,
        LANDSCAPE;

        /**
         * Gives lowercase names such as "portrait", which are the values sent as
         * screen_orientation.
         */
        override fun toString(): String {
            return super.toString().lowercase()
        }

        companion object {
            /**
             * Any value other than portrait or landscape becomes UNKNOWN.
             */
            fun fromAndroidOrientation(orientation: Int): ScreenOrientation {
                return when (orientation) {
                    Configuration.ORIENTATION_UNDEFINED -> UNKNOWN
                    Configuration.ORIENTATION_PORTRAIT -> PORTRAIT
                    Configuration.ORIENTATION_LANDSCAPE -> LANDSCAPE
                    else -> UNKNOWN
                }
            }
        }
    }

    /**
     * One instance is posted both as the delayed timer and for immediate flushes, so
     * removeCallbacks can cancel either.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    internal inner class FlushQueueRunnable: Runnable {

        override fun run() {
           flushEvents()
        }
    }
}

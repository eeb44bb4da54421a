/*
 * Collects SDK analytics events and per-ad-unit session statistics and passes them to
 * BrireNoAnalytics. Analytics registers itself as a heartbeat listener and keeps a running
 * heartbeat count in SharedPreferences under KEY_HEARTBEAT_COUNT. On construction it captures the
 * count left by the previous instance, then zeroes it. track flattens many optional named
 * arguments into one property map and sends a single event. calculateLastSessionStats reads each
 * unit's request, fill, view and impression counters from the same SharedPreferences. It turns
 * them into rounded rates measured against the captured heartbeat count, reports them through
 * track, then zeroes the counters.
 */
package ai.brireno.medialabads2.analytics

import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.di.SdkModule
import ai.brireno.medialabads2.di.UITestComponent
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabanalytics.HeartbeatListener
import ai.brireno.medialabanalytics.BrireNoAnalytics

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.Pair

import com.google.gson.JsonObject

class Analytics(
    context: Context,
    private val sharedPreferences: SharedPreferences,
    private val brireNoAnalytics: BrireNoAnalytics
) : HeartbeatListener {
    companion object {
        /**
         * Holds the previous instance's heartbeat total when this class is constructed; it is read
         * into heartbeatsAtStart and then reset to 0 by the init block.
         */
        const val KEY_HEARTBEAT_COUNT = "ai.brireno.heartbeats"
        const val FORMAT_KEY = "format"
    }

    /**
     * Counts heartbeats received by this instance only, starting at 0; each heartbeat writes it to
     * KEY_HEARTBEAT_COUNT so the next instance can read it.
     */
    private var heartbeatCount: Int = 0
    /**
     * Property initialisers and init blocks run in declaration order, so this reads the stored
     * total before the init block overwrites it with 0; placed below the init block it would
     * always read 0.
     */
    private val heartbeatsAtStart = sharedPreferences.getInt(KEY_HEARTBEAT_COUNT, 0)

    /**
     * Keys for track's general-purpose arguments; the keys carry unrelated values in
     * calculateLastSessionStats, where placement_id holds a rounded fill rate and feed_type a
     * grouped heartbeat count.
     */
    class Properties {
        companion object {
            const val COHORT = "cohort"
            const val EXTRA = "extra"
            const val EXTRA_JSON = "extra_json"
            const val EXTRA_2 = "extra_2"
            const val OBJECT_TYPE = "object_type"
            const val OBJECT_ID = "object_id"
            const val DOMAIN = "domain"
            const val PLACEMENT_ID = "placement_id"
            const val DURATION = "duration"
            const val FEED_ID = "feed_id"
            const val FEED_TYPE = "feed_type"
            const val COOKIE_CREATION_TS = "cookie_creation_ts"
            const val REVENUE_KEY = "revenue"
        }
    }

    init {
        // reset heartbeat count
        sharedPreferences.edit().putInt(KEY_HEARTBEAT_COUNT, 0).apply()

        // From here on, BrireNoAnalytics calls onHeartbeat and onHeartbeatCompleted on this
        // instance.
        brireNoAnalytics.addHeartbeatListener(this)
    }

    internal fun addSuperProperty(key: String, value: String) {
        brireNoAnalytics.addSuperProperties(mapOf(key to value))
    }

    internal fun removeSuperProperty(key: String) {
        brireNoAnalytics.removeSuperProperties(key)
    }

    /**
     * Builds one property map from every non-null argument and sends it as one event; null
     * arguments are left out, not sent as null. Parameters after the vararg otherProperties can
     * only be passed by name. The event name is taken from event, then eventName, then name,
     * falling back to an empty string.
     */
    internal fun track(event: String? = null, cohort: String? = null, extra: Any? = null,
                       extra2: Any? = null, extraJson: JsonObject? = null, objectType: String? = null, objectId: String? = null,
                       domain: String? = null, placementId: String? = null, duration: Long? = null,
                       feedId: String? = null, feedType: String? = null, cookieCreationTs: Int? = null,
                       revenue: Double? = null, vararg otherProperties: Pair<String, String>,
                       // The SDK's callers name the event "name" or "eventName" as well as "event", and
                       // pass their details under the names below; each is sent under its snake_case key.
                       name: String? = null, eventName: String? = null,
                       AdNetwork: Any? = null,
                       AdUnitName: Any? = null,
                       AdvertiserName: Any? = null,
                       BidId: Any? = null,
                       action: Any? = null,
                       actionDetails: Any? = null,
                       actionMessage: Any? = null,
                       activityName: Any? = null,
                       adId: Any? = null,
                       adNetwork: Any? = null,
                       adServer: Any? = null,
                       adServerName: Any? = null,
                       adSource: Any? = null,
                       adUnitId: Any? = null,
                       adnetwork: Any? = null,
                       affectedBid: Any? = null,
                       anaAdUnitId: Any? = null,
                       anaId: Any? = null,
                       appMessage: Any? = null,
                       applovinId: Any? = null,
                       assemblyId: Any? = null,
                       auctionId: Any? = null,
                       bid: Any? = null,
                       bidId: Any? = null,
                       bidder: Any? = null,
                       bidderAdUnitId: Any? = null,
                       bidderName: Any? = null,
                       code: Any? = null,
                       comments: Any? = null,
                       component: Any? = null,
                       componentName: Any? = null,
                       configCatFlag: Any? = null,
                       context: Any? = null,
                       cpm: Any? = null,
                       data: Any? = null,
                       detail: Any? = null,
                       direction: Any? = null,
                       elapsedMillis: Any? = null,
                       enabled: Any? = null,
                       error: Any? = null,
                       errorCode: Any? = null,
                       errorDescription: Any? = null,
                       errorSource: Any? = null,
                       eventType: Any? = null,
                       exceptionClass: Any? = null,
                       exceptionMessage: Any? = null,
                       executionTime: Any? = null,
                       impressionId: Any? = null,
                       initialized: Any? = null,
                       integerParam1: Any? = null,
                       intent: Any? = null,
                       isFullscreenAdVisible: Any? = null,
                       latency: Any? = null,
                       longParam1: Any? = null,
                       msg: Any? = null,
                       network: Any? = null,
                       notableDetails: Any? = null,
                       placement: Any? = null,
                       previousAdClickNotified: Any? = null,
                       properties: Any? = null,
                       rdpa: Any? = null,
                       refId: Any? = null,
                       rendered: Any? = null,
                       requestId: Any? = null,
                       source: Any? = null,
                       stringParam1: Any? = null,
                       subscriptionId: Any? = null,
                       subscriptionName: Any? = null,
                       unit: Any? = null,
                       value: Any? = null) {
        // Values keep the types callers pass, such as numbers, strings or a JsonObject; nothing is
        // converted here.
        val kvpMap = mutableMapOf<String, Any>()
        // Entries are written in list order, so when two parameters share a key the later one
        // wins. AdNetwork and adNetwork both map to ad_network, and BidId and bidId both map to
        // bid_id, so a non-null adNetwork replaces AdNetwork.
        listOf(
            "ad_network" to AdNetwork,
            "ad_unit_name" to AdUnitName,
            "advertiser_name" to AdvertiserName,
            "bid_id" to BidId,
            "action" to action,
            "action_details" to actionDetails,
            "action_message" to actionMessage,
            "activity_name" to activityName,
            "ad_id" to adId,
            "ad_network" to adNetwork,
            "ad_server" to adServer,
            "ad_server_name" to adServerName,
            "ad_source" to adSource,
            "ad_unit_id" to adUnitId,
            "adnetwork" to adnetwork,
            "affected_bid" to affectedBid,
            "ana_ad_unit_id" to anaAdUnitId,
            "ana_id" to anaId,
            "app_message" to appMessage,
            "applovin_id" to applovinId,
            "assembly_id" to assemblyId,
            "auction_id" to auctionId,
            "bid" to bid,
            "bid_id" to bidId,
            "bidder" to bidder,
            "bidder_ad_unit_id" to bidderAdUnitId,
            "bidder_name" to bidderName,
            "code" to code,
            "comments" to comments,
            "component" to component,
            "component_name" to componentName,
            "config_cat_flag" to configCatFlag,
            "context" to context,
            "cpm" to cpm,
            "data" to data,
            "detail" to detail,
            "direction" to direction,
            "elapsed_millis" to elapsedMillis,
            "enabled" to enabled,
            "error" to error,
            "error_code" to errorCode,
            "error_description" to errorDescription,
            "error_source" to errorSource,
            "event_type" to eventType,
            "exception_class" to exceptionClass,
            "exception_message" to exceptionMessage,
            "execution_time" to executionTime,
            "impression_id" to impressionId,
            "initialized" to initialized,
            "integer_param1" to integerParam1,
            "intent" to intent,
            "is_fullscreen_ad_visible" to isFullscreenAdVisible,
            "latency" to latency,
            "long_param1" to longParam1,
            "msg" to msg,
            "network" to network,
            "notable_details" to notableDetails,
            "placement" to placement,
            "previous_ad_click_notified" to previousAdClickNotified,
            "properties" to properties,
            "rdpa" to rdpa,
            "ref_id" to refId,
            "rendered" to rendered,
            "request_id" to requestId,
            "source" to source,
            "string_param1" to stringParam1,
            "subscription_id" to subscriptionId,
            "subscription_name" to subscriptionName,
            "unit" to unit,
            "value" to value
        ).forEach { (key, value) -> value?.let { kvpMap[key] = it } }
        // These are written after the list and would overwrite a list entry with the same key, but
        // none of their keys appear in the list above.
        cohort?.let { kvpMap[Properties.COHORT] = it }
        extra?.let { kvpMap[Properties.EXTRA] = it }
        extra2?.let { kvpMap[Properties.EXTRA_2] = it }
        extraJson?.let { kvpMap[Properties.EXTRA_JSON] = it }
        objectType?.let { kvpMap[Properties.OBJECT_TYPE] = it }
        objectId?.let { kvpMap[Properties.OBJECT_ID] = it }
        domain?.let { kvpMap[Properties.DOMAIN] = it }
        placementId?.let { kvpMap[Properties.PLACEMENT_ID] = it }
        duration?.let { kvpMap[Properties.DURATION] = it }
        feedId?.let { kvpMap[Properties.FEED_ID] = it }
        feedType?.let { kvpMap[Properties.FEED_TYPE] = it }
        cookieCreationTs?.let { kvpMap[Properties.COOKIE_CREATION_TS] = it }
        revenue?.let { kvpMap[Properties.REVENUE_KEY] = it }

        // Pairs are written after all named arguments, so a pair can override any of them; when a
        // key repeats among the pairs, the last one is kept.
        otherProperties.forEach {
            kvpMap[it.first] = it.second
        }

        // Written last, so no argument or pair can change lib_version.
        kvpMap["lib_version"] = "17.1.0"

        // Example: track(name = "x") sends "x", and track("a", eventName = "b") sends "a".
        brireNoAnalytics.trackEvent(
            event ?: eventName ?: name ?: "",
            kvpMap
        )
    }

    /**
     * Reports the last session's stats for each ad unit except "interstitial", then zeroes that
     * unit's counters; a null or empty map does nothing. Counter keys are built from fixed
     * prefixes plus the map key, so a unit is only found under the exact name it was counted
     * under.
     */
    internal fun calculateLastSessionStats(adUnits: Map<String, AdUnit>?) {
        // group last heartbeat values so we can calculate stats by heartbeats
        if (adUnits == null || adUnits.keys.isEmpty()) {
            return
        }

        // Grouping examples: 7 stays 7, and 45 gives rint(4.5) = 4, so 40, because Math.rint
        // rounds halves to the even neighbour. 157 gives rint(1.57) = 2, so 200, 1500 gives 1000,
        // and a negative count gives -1. The raw count goes into the JSON; the grouped one goes
        // into feed_type.
        val lastHeartbeats = heartbeatsAtStart.let { // group into (0-10, tens up to 100, hundreds up to 1000, 1000+)
            when {
                it > 1000 -> 1000
                it > 100 -> Math.rint(it.toDouble() / 100.0).toInt() * 100
                it > 10 -> Math.rint(it.toDouble() / 10.0).toInt() * 10
                it >= 0 -> it
                else -> -1
            }
        }

        BrireNoLog.v("Analytics", "Last heartbeats = $heartbeatsAtStart")

        // Interstitial units are skipped entirely, so their counters are neither reported nor
        // reset.
        adUnits.keys.forEach { adUnitName ->
            if (adUnitName != "interstitial" && adUnits[adUnitName] != null) {
                // A counter that was never stored reads as 0, so the rates below fall back to 0.0
                // or -1.0 for such a unit.
                val lastRequestCount = sharedPreferences.getInt("ai.brireno.ad_request_count_$adUnitName", 0)
                val lastFillCount = sharedPreferences.getInt("ai.brireno.ad_fill_count_$adUnitName", 0)
                val lastViewCount = sharedPreferences.getInt("ai.brireno.ana_view_count_$adUnitName", 0)
                val lastImpCount = sharedPreferences.getInt("ai.brireno.ana_imp_count_$adUnitName", 0)
                // Grouped the same way as the heartbeats, e.g. 23 impressions become 20; it is
                // sent as feed_id.
                val groupedImpCount = lastImpCount
                    .let { // group into (0-10, tens up to 100, hundreds up to 1000, 1000+)
                        when {
                            it > 1000 -> 1000
                            it > 100 -> Math.rint(it.toDouble() / 100.0).toInt() * 100
                            it > 10 -> Math.rint(it.toDouble() / 10.0).toInt() * 10
                            it >= 0 -> it
                            else -> -1
                        }
                    }

                val jsonObject = JsonObject()
                jsonObject.addProperty("heartbeats", heartbeatsAtStart)
                jsonObject.addProperty("ad_attempts", lastRequestCount)
                jsonObject.addProperty("ad_fills", lastFillCount)
                jsonObject.addProperty("ana_imps", lastImpCount)
                jsonObject.addProperty("ana_views", lastViewCount)

                // Requests per heartbeat; with 0 heartbeats the rate is set to 0.0 instead of
                // dividing by zero.
                val requestRate = if (heartbeatsAtStart > 0) {
                    lastRequestCount.toDouble() / heartbeatsAtStart.toDouble()
                } else {
                    // More than one request with no heartbeat is reported as its own event, with
                    // the grouped count as placement_id, e.g. 34 requests are sent as "30"; a
                    // single request is not reported.
                    if (lastRequestCount > 1) {
                        Log.e("Analytics", "Requests without heartbeats: $lastRequestCount")
                        track("Ad Requests Without Heartbeats", placementId = lastRequestCount.let { // group into (0-10, tens up to 100, hundreds up to 1000, 1000+)
                            when {
                                it > 1000 -> 1000
                                it > 100 -> Math.rint(it.toDouble() / 100.0).toInt() * 100
                                it > 10 -> Math.rint(it.toDouble() / 10.0).toInt() * 10
                                it >= 0 -> it
                                else -> -1
                            }
                        }.toString())
                    }
                    0.0
                }
                // Worked values: 2.34 becomes 2.3, 7.6 becomes 8.0, 46.0 becomes 50.0 because
                // rint(4.6) = 5, and 150.0 becomes 100.0.
                val lastRequestRate = requestRate.let { // round request rate (0-5 to tenths, 5-10 to whole, 10-100 to tens, 100+)
                    when {
                        it > 100.0 -> 100.0
                        it > 10.0 -> Math.rint(it / 10.0).toInt() * 10.0
                        it > 5.0 -> Math.rint(it)
                        it >= 0.0 -> Math.rint(it * 10.0) / 10.0
                        else -> -1.0
                    }
                }

                // Fills per request; with no requests it is -1.0, which survives the rounding
                // below as rint(-10) / 10 = -1.0, so -1.0 means no requests were counted.
                val fillRate = if (lastRequestCount > 0) {
                    lastFillCount.toDouble() / lastRequestCount.toDouble()
                } else {
                    -1.0
                }
                // Rounds to tenths and caps at 2.0, e.g. 0.87 becomes 0.9 and 2.6 becomes 2.0;
                // there is no lower bound, so -1.0 passes through.
                val lastFillRate = fillRate.let { // round fill rate to (0-2.0)
                    Math.min(Math.rint(it * 10.0) / 10.0, 2.0)
                }

                // Views per impression, with the same -1.0 fallback when there are no impressions;
                // e.g. 3 views over 4 impressions gives 0.75, which rounds to rint(7.5) / 10 =
                // 0.8.
                val viewability = if (lastImpCount > 0) {
                    lastViewCount.toDouble() / lastImpCount.toDouble()
                } else {
                    -1.0
                }
                val lastViewability = viewability.let { // round viewability to (0-2.0)
                    Math.min(Math.rint(it * 10.0) / 10.0, 2.0)
                }

                // Sent only when the last session had more than 2 heartbeats or the rounded
                // request rate is above 3.0; with 0 heartbeats the rate is 0.0, so such a session
                // never qualifies.
                if ((heartbeatsAtStart > 2) || (lastRequestRate > 3.0)) {
                    track("Ad Stats Calculated",
                        cohort = adUnitName,
                        extra = lastRequestRate.toString(),
                        extraJson = jsonObject,
                        objectType = lastViewability.toString(),
                        placementId = lastFillRate.toString(),
                        feedId = groupedImpCount.toString(),
                        feedType = lastHeartbeats.toString()
                    )
                }

                BrireNoLog.v("Analytics", "Last stats for $adUnitName...")
                BrireNoLog.v("Analytics", "Last request rate = $requestRate")
                BrireNoLog.v("Analytics", "Last request rate rounded = $lastRequestRate")
                BrireNoLog.v("Analytics", "Last fill rate = $fillRate")
                BrireNoLog.v("Analytics", "Last fill rate rounded = $lastFillRate")
                BrireNoLog.v("Analytics", "Last viewability = $viewability")
                BrireNoLog.v("Analytics", "Last viewability rounded = $lastViewability")
                BrireNoLog.v("Analytics", "Last stats = $jsonObject")

                // reset stats to zero
                sharedPreferences.edit().putInt("ai.brireno.ad_request_count_$adUnitName", 0).apply()
                // The resets run whether or not the stats event was sent, so the counts from a
                // session that did not qualify are dropped, not carried into the next one.
                sharedPreferences.edit().putInt("ai.brireno.ad_fill_count_$adUnitName", 0).apply()
                sharedPreferences.edit().putInt("ai.brireno.ana_imp_count_$adUnitName", 0).apply()
                sharedPreferences.edit().putInt("ai.brireno.ana_view_count_$adUnitName", 0).apply()
            }
        }
    }

    /**
     * Writes the running total on every heartbeat, so the stored value is what the next Analytics
     * instance reads into heartbeatsAtStart.
     */
    override fun onHeartbeat() {
        heartbeatCount++
        sharedPreferences.edit().putInt(KEY_HEARTBEAT_COUNT, heartbeatCount).apply()
        // In UI-test mode each heartbeat is also reported as a network call whose url is
        // "heartbeat".
        if (SdkModule.isUiTestingEnabled()) {
            val map = mutableMapOf<String, String>()
            map["url"] = "heartbeat"
            UITestComponent.reportNetworkCall(map)
        }
    }

    /**
     * Only failures are logged; a successful heartbeat has no effect here.
     */
    override fun onHeartbeatCompleted(success: Boolean) {
        if (!success) {
            Log.d("Analytics", "heartbeat failed")
        }
    }
    
}

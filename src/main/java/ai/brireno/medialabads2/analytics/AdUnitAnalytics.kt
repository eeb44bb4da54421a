package ai.brireno.medialabads2.analytics

import com.google.gson.JsonObject

/**
 * Interface for AdUnit-level analytics tracking.
 *
 * This interface provides a simplified API for adding custom properties to analytics events
 * that are tracked using [Analytics.track]. The event will automatically include the
 * corresponding adUnitId attribute at the top level of the event.
 *
 * Usage Example:
 * ```
 * // In an analytics delegate
 * (this as AdUnitAnalytics).track(
 *     "CUSTOM_EVENT",
 *     recordCount,
 *     "DETAILS",
 *     null,
 *     null, null,
 *     null, null,
 *     null,
 *     null, null, null,
 *     "cmsdata" to json.cmsdata
 * )
 * ```
 *
 * The event is sent with a top-level adUnitId field and any additional custom properties you specify.
 *
 * @see Analytics.track
 */
internal interface AdUnitAnalytics {
    /**
     * Track an event with adUnitId and additional custom properties.
     *
     * @param event Event name
     * @param extra Numeric value associated with the event
     * @param extra2 Type of the event (e.g., "LOAD", "CONFIG", "DETAILS")
     * @param extraJson JsonObject with event-specific data
     * @param objectType Object type involved in the event (e.g. "AD_ID", "ADC_ID")
     * @param objectId Object ID / hash of the object involved in the event
     * @param domain Domain of the site
     * @param placementId Placement ID
     * @param duration The event duration (Ad Load, creative load, ...)
     * @param feedId Feed ID the event is associated to
     * @param feedType Type of feed the event is associated to (e.g. RANDOM, CLASS_LINEUP)
     * @param cookieCreationTs Timestamp of the cookie creation
     * @param extraJsonProperties Vararg pairs of (propertyName to propertyValue) to add to the json
     * @param eventName Event name, for callers that name it so; the other named values go to [Analytics.track]
     */
    fun track(
        event: String? = null,
        extra: Any? = null,
        extra2: String? = null,
        extraJson: JsonObject? = null,
        objectType: String? = null,
        objectId: String? = null,
        domain: String? = null,
        placementId: String? = null,
        duration: Long? = null,
        feedId: String? = null,
        feedType: String? = null,
        cookieCreationTs: Int? = null,
        vararg extraJsonProperties: Pair<String, String>,
        eventName: String? = null,
        adId: Any? = null,
        adServer: Any? = null,
        adUnitId: Any? = null,
        anaId: Any? = null,
        applovinId: Any? = null,
        cpm: Any? = null,
        errorCode: Any? = null,
        latency: Any? = null,
        network: Any? = null,
        rendered: Any? = null
    )
}

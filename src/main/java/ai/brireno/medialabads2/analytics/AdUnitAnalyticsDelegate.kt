/*
 * Forwards each track call to the injected Analytics, adding the injected AdUnit's id and folding
 * any property pairs into the JSON payload. Both lateinit fields must be injected before track
 * runs, or access throws.
 */
package ai.brireno.medialabads2.analytics

import ai.brireno.medialabads2.data.AdUnit
import com.google.gson.JsonObject
import javax.inject.Inject

/**
 * Delegate to implement analytics.track function in Adunit classes
 */
internal class AdUnitAnalyticsDelegate @Inject constructor() : AdUnitAnalytics {

    @Inject
    internal lateinit var analytics: Analytics

    @Inject
    internal lateinit var adUnit: AdUnit

    override fun track(
        event: String?,
        extra: Any?,
        extra2: String?,
        extraJson: JsonObject?,
        objectType: String?,
        objectId: String?,
        domain: String?,
        placementId: String?,
        duration: Long?,
        feedId: String?,
        feedType: String?,
        cookieCreationTs: Int?,
        vararg extraJsonProperties: Pair<String, String>,
        eventName: String?,
        adId: Any?,
        adServer: Any?,
        adUnitId: Any?,
        anaId: Any?,
        applovinId: Any?,
        cpm: Any?,
        errorCode: Any?,
        latency: Any?,
        network: Any?,
        rendered: Any?
    ) {
        // If extraJson is given, it receives the pairs itself, so the caller's object is changed.
        // If it is absent, the pairs go into a new object, e.g. ("cmsdata" to "x") gives
        // {"cmsdata":"x"}. With neither, null is sent.
        val jsonObj = when {
            extraJson != null -> extraJson
            extraJsonProperties.isNotEmpty() -> JsonObject()
            else -> null
        }

        // Add the extra properties to the json
        for (property in extraJsonProperties) {
            // A repeated key keeps the last pair's value, which also overwrites any same key
            // already in extraJson.
            jsonObj?.addProperty(property.first, property.second)
        }
        // adUnit.id goes second, separate from the adUnitId argument, which is passed on as its
        // own named value.
        analytics.track(
            event,
            adUnit.id,
            extra,
            extra2,
            jsonObj,
            objectType,
            objectId,
            domain,
            placementId,
            duration,
            feedId,
            feedType,
            cookieCreationTs,
            eventName = eventName,
            adId = adId,
            adServer = adServer,
            adUnitId = adUnitId,
            anaId = anaId,
            applovinId = applovinId,
            cpm = cpm,
            errorCode = errorCode,
            latency = latency,
            network = network,
            rendered = rendered
        )
    }
}

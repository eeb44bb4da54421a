/*
 * Runs one ad request for an ad unit and reports its analytics. startAdRequest stamps a fresh id
 * and start time, then asks the ANA bid manager for a bid; the listener may fetch an Amazon APS
 * bid and then always hands control to the subclass's callAdLoader. The subclass must end every
 * attempt with completeAdRequest, which reports failure events and the attempt result and then
 * calls resetState. The current bids, request id and start time are shared between these steps,
 * and trackEvent tags each event with them.
 */
package ai.brireno.medialabads2.base

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.analytics.AdRevenueInfo
import ai.brireno.medialabads2.analytics.AdUnitAnalytics
import ai.brireno.medialabads2.analytics.RevenueAnalytics
import ai.brireno.medialabads2.banners.internal.AmazonApsWrapper
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.data.BidAction
import ai.brireno.medialabads2.data.BundleRequest
import ai.brireno.medialabads2.data.SdkPartner
import ai.brireno.medialabads2.network.ImpressionTracker
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import ai.brireno.medialabads2.util.Util
import android.content.Context
import android.location.Location
import android.os.SystemClock
import android.util.Log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.UUID
import javax.inject.Inject
import javax.inject.Named

/**
 * Subclasses supply the loader, drop handler and reset; every lateinit field must be injected
 * before any request method runs, or reading it throws.
 */
@Suppress("PropertyName")
abstract class AdBaseController constructor() {

    /**
     * Replaced on each startAdRequest with a random UUID minus its dashes, 32 hex characters;
     * until then it stays empty, and trackEvent sends it as extra2 by default.
     */
    var adRequestId: String = ""

    @Inject
    @Named("ad_unit_name")
    internal lateinit var adUnitName: String

    @Inject
    internal lateinit var adUnitAnalytics: AdUnitAnalytics

    @Inject
    internal lateinit var adUnit: AdUnit

    @Inject
    internal lateinit var amazonApsWrapper: AmazonApsWrapper

    @Inject
    internal lateinit var anaBidManager: AnaBidManager

    /**
     * Passed unchanged to the bid manager on every request.
     */
    @Inject
    internal lateinit var customTargeting: MutableMap<String, String>

    @Inject
    internal lateinit var gson: Gson

    @Inject
    internal lateinit var impressionTracker: ImpressionTracker

    @Inject
    internal lateinit var logger: BrireNoAdUnitLog

    @Inject
    internal lateinit var revenueAnalytics: RevenueAnalytics

    @Inject
    internal lateinit var util: Util

    /**
     * Taken from uptimeMillis, so durations exclude deep sleep; completeAdRequest subtracts it
     * from the current uptime.
     */
    var adRequestTimeMillis: Long = 0L

    /** Once destroyed, bids that come back from the bid manager are ignored. */
    internal var isDestroyed: Boolean = false

    /**
     * Set only by initApsSlot when the Amazon config carries an id; a non-null value sends the bid
     * path through APS before the loader runs.
     */
    var apsSlotId: String? = null
    var dtbAdSize: DTBAdSize? = null

    /**
     * Cleared at each startAdRequest and filled by the bid listener and APS callbacks, so they
     * only hold results for the current attempt.
     */
    internal var anaBid: AnaBid? = null
    var apsBid: DTBAdResponse? = null
    var apsError: AdError? = null

    /**
     * Stored by completeAdRequest and read by trackImpression; a failed attempt stores null, so no
     * revenue is reported for it.
     */
    private var adRevenueInfo: AdRevenueInfo? = null

    /**
     * Overridden by subclasses that send a bundle with the bid request; the default sends none.
     */
    open fun getBundleRequest(): BundleRequest? {
        return null
    }

    var location: Location? = null

    /**
     * Refreshed on each startAdRequest and handed to the bid manager together with the last known
     * location.
     */
    private var locationEnabled: Boolean = false

    /**
     * Parsed once on first use; the bid listener parses adUnit.adServer again itself each time.
     */
    internal val adServer: AdServer by lazy { AdServer.fromString(adUnit.adServer) }

    /**
     * Must run before startAdRequest so the bid listener sees the slot; map keys are unique, so at
     * most one Amazon entry is read, and other partners are only logged.
     */
    internal fun initApsSlot(adSizeInitializer: (String) -> DTBAdSize) {
        for ((key, value) in adUnit.sdkPartnerConfigs) {
            when (key) {
                SdkPartner.AMAZON -> {
                    if (value?.get("id") != null) {
                        val slotId = value.get("id").asString
                        apsSlotId = slotId
                        dtbAdSize = adSizeInitializer(slotId)
                    }
                }
                else -> logger.e(TAG, "Unknown SDK partner: $key")
            }
        }
        logger.v(TAG, "APS slot: $apsSlotId")
    }

    fun startAdRequest(context: Context) {
        logger.v(TAG, "startAdRequest")
        // The start time is set before the first event so that every duration of this attempt is
        // measured from here.
        adRequestTimeMillis = SystemClock.uptimeMillis()
        adRequestId = UUID.randomUUID()
            .toString()
            .replace("-", "")
        trackEvent("Ad Attempt Made")

        // Results from an earlier attempt are dropped so they are not reported as this attempt's
        // bids.
        anaBid = null
        apsBid = null
        apsError = null

        locationEnabled = util.isLocationEnabled(context)
        location = util.getLastKnownLocation(context)
        // The bid manager answers through anaBidListener, either with a bid, possibly null, or by
        // dropping the request.
        anaBidManager.getBid(adRequestId,
            locationEnabled,
            location,
            anaBidListener,
            getBundleRequest(),
            customTargeting)
    }

    fun completeAdRequest(success: Boolean,
                          extraJson: JsonObject? = null,
                          code: Int = 0,
                          adRevenueInfo: AdRevenueInfo? = null) {
        logger.v(TAG, "completeAdRequest")
        val id = anaBid?.id
        // Success without revenue info is only logged; the attempt still completes and no revenue
        // is reported later.
        if (success && adRevenueInfo == null) {
            logger.e(TAG, "No adRevenueInfo passed on success ad request")
        }
        this.adRevenueInfo = adRevenueInfo
        // The bid manager is told about completion before any event is sent, with the bid that may
        // be null.
        anaBidManager.onAdRequestCompleted(anaBid)
        // For example, a start at uptime 10000 and completion at 12500 gives 2500 ms.
        val durationMs = SystemClock.uptimeMillis() - adRequestTimeMillis
        // On failure, one event goes out for each bid that arrived: ANA, APS, both or neither.
        if (!success) {
            anaBid?.let { finalBid ->
                val placementId = finalBid.placementId
                val domain = finalBid.bidderName
                trackEvent("ANA No Ad Loaded After Bid",
                    code,
                    extraJson = extraJson,
                    objectType = "ANA",
                    domain = domain,
                    placementId = placementId,
                    duration = durationMs)
                logger.e(TAG, "No ad loaded after ANA bid sent - bid: $id, code: $code")
            }
            apsBid?.let { _ ->
                trackEvent("APS No Ad Loaded After Bid",
                    code,
                    objectType = "APS",
                    duration = durationMs)
                logger.e(TAG, "No ad loaded after APS bid sent - code: $code")
            }
        }

        // A non-null extraJson marks the result as coming from the ad server, so the object type
        // is the ad server name instead of "ANA".
        trackAdAttemptResult(success, extraJson != null, durationMs, code)
        // State is reset only after all tracking, so the events above still see anaBid and
        // adRequestId.
        resetState(success)
    }

    internal fun trackAdAttemptResult(success: Boolean,
                                      fromAdServer: Boolean,
                                      durationMs: Long,
                                      code: Int) {
        logger.v(TAG, "trackAdAttemptResult - success: $success dur: ${durationMs / 1000f}")
        val event =
            if (success) "Ad Attempt Succeeded" else "Ad Attempt Failed"
        val obType = if (fromAdServer) adServer.toString() else "ANA"
        trackEvent(event, code, objectType = obType, duration = durationMs)
    }

    private val anaBidListener = object : AnaBidManager.BidManagerListener {
        override fun onBidRequestFinished(bid: AnaBid?) {
            // After destruction the bid is not stored and the loader is not called; only the late
            // bid is reported.
            if (!isDestroyed) {
                anaBid = bid
                logger.v(TAG,
                    "getAnaBidAndRequestAd - success - id: ${bid?.id}," +
                            " width: ${bid?.width}," +
                            " height: ${bid?.height}")
                // A RENDER bid goes straight to the loader. Any other bid, or null, tries APS
                // first when an ad server is configured and a slot exists; with server NONE or no
                // slot it also goes straight to the loader.
                if (bid?.action != BidAction.RENDER
                    && AdServer.fromString(adUnit.adServer) != AdServer.NONE
                ) {
                    if (apsSlotId != null) {
                        getApsBidAndRequestAd()
                    } else {
                        callAdLoader()
                    }
                } else {
                    callAdLoader()
                }
            } else {
                logger.e(TAG, "getAnaBidAndRequestAd - bid late")
                trackEvent("ANA Bid Late")
            }
        }

        // The subclass drops the request first, then the attempt is closed as failed, which resets
        // state.
        override fun onDropAdRequest(code: Int) {
            logger.e(TAG, "onDropAdRequest $code")
            dropAdRequest(code)
            completeAdRequest(success = false, code = code, adRevenueInfo = null)
        }
    }

    /**
     * Success, failure and an uninitialised wrapper each lead to callAdLoader once, so the loader
     * runs whatever APS returns.
     */
    private fun getApsBidAndRequestAd() {
        logger.v(TAG, "getApsBidAndRequestAd")
        apsSlotId?.let { slotId ->
            if (amazonApsWrapper.isInitialized) {
                val dtbAdRequest = amazonApsWrapper.adRequest
                dtbAdRequest.setSizes(dtbAdSize)
                // Kept only to log how long the APS request took.
                val time = SystemClock.uptimeMillis()
                dtbAdRequest.loadAd(object : DTBAdCallback {
                    override fun onSuccess(response: DTBAdResponse?) {
                        logger.v(TAG, "getApsBidAndRequestAd - onSuccess - slotId: $slotId, dur: ${SystemClock.uptimeMillis() - time}")
                        // The response is stored before the loader runs so the loader can read
                        // apsBid.
                        apsBid = response
                        callAdLoader()
                    }

                    override fun onFailure(error: AdError?) {
                        logger.e(TAG, "getApsBidAndRequestAd - error: $error, slotId: $slotId")
                        // The error is stored for the loader, and apsBid stays null.
                        apsError = error
                        callAdLoader()
                    }
                })
            } else {
                logger.v(TAG, "getApsBidAndRequestAd - skipped. APS not initialized")
                trackEvent("APS Not Initialized")
                callAdLoader()
            }
        }
    }

    /**
     * Returns the digits after the last "p", and needs at least one character after it. For
     * example "abcp250" gives 250, "p5" gives 5, and a non-numeric tail is logged and gives
     * null. Null keywords give null.
     */
    fun extractApsBidValue(keywords: String?): Int? {
        keywords?.let { str ->
            val pos = str.lastIndexOf("p")
            // A trailing "p" with nothing after it fails this check and gives null without an
            // exception.
            if (pos >= 0 && pos < str.length - 1) {
                val valueStr = str.substring(pos + 1)
                try {
                    // toInt accepts a leading sign, so "p-5" gives -5.
                    return valueStr.toInt()
                } catch (numErr: NumberFormatException) {
                    Log.e(TAG, "extractApsBidValue ex: $numErr")
                    logger.e(TAG, "extractApsBidValue ex: $numErr")
                }
            }
        }
        return null
    }

    /**
     * extra2 defaults to adRequestId as it is when the call is made, so events after a new
     * startAdRequest carry the new id.
     */
    internal fun trackEvent(event: String? = null,
                            extra: Any? = null,
                            extra2: String? = adRequestId,
                            extraJson: JsonObject? = null,
                            objectType: String? = null,
                            domain: String? = null,
                            placementId: String? = null,
                            duration: Long? = null,
                            feedId: String? = null,
                            feedType: String? = null,
                            cookieCreationTs: Int? = null,
                            vararg extraJsonProperties: Pair<String, String>,
                            // Named forms of the APS bid events: the event name, its duration and
                            // the bid details, which go into the extra json.
                            eventName: String? = null,
                            durationMillis: Long? = null,
                            apsBidPricePoint: String? = null,
                            apsBidValue: Int? = null,
                            errorMessage: String? = null,
                            adServer: String? = null,
                            errorCode: Any? = null,
                            errorMsg: String? = null,
                            timeMillis: Long? = null,
                            totalTime: Long? = null,
                            timeToError: Long? = null) {
        var extraJsonData: JsonObject? = extraJson
        // Only the APS values that were passed become properties; for example apsBidValue 250
        // becomes "aps_bid_value" with the string "250".
        val apsProperties = listOfNotNull(
            apsBidPricePoint?.let { "aps_bid_price_point" to it },
            apsBidValue?.let { "aps_bid_value" to it.toString() },
            errorMessage?.let { "error_message" to it }
        )
        // A JsonObject is created only when there are properties to add; otherwise a null
        // extraJson stays null.
        if (apsProperties.isNotEmpty() && extraJsonData == null) {
            extraJsonData = JsonObject()
        }
        // Properties are added to the caller's own extraJson object, not to a copy.
        apsProperties.forEach { pair ->
            extraJsonData?.addProperty(pair.first, pair.second)
        }

        if (extraJsonProperties.isNotEmpty() && extraJsonData == null) {
            extraJsonData = JsonObject()
        }
        // The vararg pairs are added after the APS values, so a pair with the same key replaces
        // the APS value.
        extraJsonProperties.forEach { pair ->
            extraJsonData?.addProperty(pair.first, pair.second)
        }
        // The named forms some callers use go into the same slots: an error code and message into
        // the extras, an ad server into the object type, any of the times into the duration.
        adUnitAnalytics.track(event ?: eventName,
            extra ?: errorCode,
            errorMsg ?: extra2,
            extraJsonData,
            objectType ?: adServer,
            anaBid?.id,
            domain,
            placementId,
            duration ?: durationMillis ?: timeMillis ?: totalTime ?: timeToError,
            feedId,
            feedType,
            cookieCreationTs)
    }

    /**
     * Called once per attempt, after the ANA step and, when used, the APS step; it reads anaBid,
     * apsBid and apsError.
     */
    internal abstract val callAdLoader: (() -> Unit)
    /**
     * Called last by completeAdRequest, with the attempt's success flag.
     */
    internal abstract fun resetState(success: Boolean)

    /**
     * Called with the drop code before completeAdRequest closes the attempt.
     */
    internal abstract val dropAdRequest: ((Int) -> Unit)

    /**
     * Reports with the current bid id and request id, so a new startAdRequest before the
     * impression tags it with the new attempt.
     */
    internal fun trackImpression() {
        impressionTracker.track(anaBid?.id)
        adRevenueInfo?.let {
            revenueAnalytics.reportRevenue(it, adRequestId)
        }
    }


    companion object {
        private const val TAG = "AdBaseController"
    }
}

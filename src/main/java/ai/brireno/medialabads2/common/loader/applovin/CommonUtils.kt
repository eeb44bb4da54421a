/*
 * Extension helpers that bridge AppLovin MAX objects to the analytics and logging layer. They set
 * or clear SDK keyword targeting, turn an ad's per-impression revenue into a CPM in cents, and
 * build revenue records. They also send fixed-name analytics events for loads, failures, display
 * failures, waterfall entries and APS wins. verifyPriceFloors compares the served ad's cents CPM
 * with the ANA and APS bid values and reports each floor that the ad undercuts.
 */
package ai.brireno.medialabads2.common.loader.applovin

import ai.brireno.medialabads2.analytics.AdRevenueInfo
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.util.BrireNoAdUnitLog

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk

/**
 * Each entry becomes one "key:value" keyword and replaces any previous keywords; for example
 * {"age":"30"} gives ["age:30"]. Nothing is set when the SDK has no targeting data object.
 */
internal fun AppLovinSdk.addTargeting(customTargeting: Map<String, String>, logger: BrireNoAdUnitLog) {
    val keywords = ArrayList<String>(customTargeting.size).apply {
        customTargeting.forEach { (key, value) ->
            add("$key:$value")
        }
    }
    this.targetingData?.keywords = keywords
    logger.v("addTargeting", "Custom targeting keywords: $keywords")
}

internal fun AppLovinSdk.clearCustomTargeting() {
    this.targetingData?.keywords = null
}

/**
 * Revenue is per impression, so multiplying by 1000 gives the CPM and by 100 turns dollars into
 * cents, truncated toward zero; for example 0.0025 becomes 250.
 */
fun MaxAd.cpmPennies(): Int {
    return (revenue * 1000 * 100).toInt()
}

/**
 * A null ad yields null placement and partner fields and zero revenue. Negative revenue is also
 * reported as 0.
 */
fun MaxAd?.getRevenueInfo(adUnit: AdUnit, adUnitName: String): AdRevenueInfo {
    return AdRevenueInfo(
        networkName = "APPLOVIN",
        adUnitId = adUnit.id,
        adUnitName = adUnitName,
        adPlacement = this?.placement,
        mediationPlacement = this?.networkPlacement,
        partner = this?.networkName,
        revenue = this?.revenue?.takeIf { it >= 0 } ?: 0.toDouble(),
        currencyCode = AdRevenueInfo.USD_CURRENCY
    )
}

fun Analytics.trackAppLovinCreativeIdReceived(
    creativeId: String,
    ad: MaxAd?,
    adUnit: AdUnit
) {
    track(
        "AppLovin Ad Creative ID Received",
        adUnitId = adUnit.id,
        anaId = ad?.creativeId,
        adId = creativeId,
        network = ad?.networkName,
        applovinId = ad?.placement
    )
}

fun Analytics.trackApsBidWonEvent(
    ad: MaxAd?,
    anaBid: AnaBid?,
    adUnit: AdUnit,
    adServer: String
) {
    // Only ads from a network whose name contains "amazon" in any case are reported; a null ad or
    // network name sends nothing.
    if (ad?.networkName?.contains(other = "amazon", ignoreCase = true) != true) {
        return
    }
    track(
        eventName = "APS Bid Won",
        adUnitId = adUnit.id,
        adServer = adServer,
        network = ad?.networkName,
        applovinId = ad?.placement,
        anaId = ad?.creativeId,
        adId = anaBid?.id,
        cpm = ad?.cpmPennies()
    )
}

/**
 * The mediated network's error message goes into the adServer field and its numeric code into
 * adId.
 */
fun Analytics.trackDisplayFailedEvent(ad: MaxAd?, adUnit: AdUnit, error: MaxError?) {
    track(
        eventName = "AppLovin Ad Display Failed",
        adUnitId = adUnit.id,
        errorCode = error?.code,
        adServer = error?.mediatedNetworkErrorMessage,
        anaId = ad?.creativeId,
        applovinId = ad?.placement,
        network = ad?.networkName,
        adId = error?.mediatedNetworkErrorCode?.toString(),
        cpm = ad?.cpmPennies()
    )
}

/**
 * A missing adServer is sent as the literal text "null".
 */
fun Analytics.trackFailedEvent(anaBid: AnaBid?, adUnit: AdUnit, error: MaxError?, adServer: String? = null) {
    track(
        eventName = "AppLovin Ad Load Failed",
        adUnitId = adUnit.id,
        errorCode = error?.code,
        anaId = error?.message,
        adServer = adServer ?: "null",
        adId = anaBid?.id
    )
}

fun Analytics.trackLoadedEvent(ad: MaxAd?, anaBid: AnaBid?, adUnit: AdUnit, adServer: String) {
    track(
        eventName = "AppLovin Ad Loaded",
        adUnitId = adUnit.id,
        adServer = adServer,
        adId = anaBid?.id,
        cpm = ad?.cpmPennies(),
        anaId = ad?.creativeId,
        applovinId = ad?.placement,
        network = ad?.networkName,
    )
}

fun Analytics.trackWaterfallErrorEvent(
    adUnit: AdUnit,
    error: MaxError?,
    logger: BrireNoAdUnitLog
) {
    // Sends one event per network in the failed waterfall and nothing when the error or its
    // waterfall is null. adServer carries the load state's ordinal and adId the top-level error
    // code.
    error?.waterfall?.networkResponses?.forEach { response ->
        val networkName = response.mediatedNetwork?.name
        val networkState = response.adLoadState
        val networkError = response.error?.message
        logger.v(
            "trackWaterfallErrorEvent",
            "onAdLoadFailed - waterfall - network: $networkName state: $networkState, err: $networkError"
        )

        track(
            eventName = "AppLovin Waterfall Error",
            adUnitId = adUnit.id,
            errorCode = response.error?.code,
            anaId = response.error?.message,
            adId = error.code.toString(),
            network = response.mediatedNetwork?.name,
            adServer = response.adLoadState?.ordinal?.toString(),
            latency = response.latencyMillis,
        )
    }
}

/**
 * apsBidValue and anaBid.value are compared directly with cpmPennies, so they must be in the same
 * cents-CPM unit. Both checks run independently, so one ad can raise both events.
 */
internal fun MaxAd.verifyPriceFloors(anaBid: AnaBid?, adUnit: AdUnit, analytics: Analytics, logger: BrireNoAdUnitLog, apsBidValue: Int) {
    // Floors are not checked for Facebook ads
    if (networkName.contains(other = "Facebook")) {
        return
    }

    val cpm = cpmPennies()
    // A missing ANA bid becomes -1, which is below any non-negative cpm, so no ANA event is sent.
    val anaBidValue = anaBid?.value ?: -1

    logger.v("verifyPriceFloors", "AppLovin value: $cpm, ANA value: $anaBidValue, APS value: $apsBidValue")

    // For example, cpm 250 against an ANA bid of 300 tracks a violation with the bid value as
    // errorCode.
    if (anaBidValue > cpm) {
        analytics.track(
            "ANA Floor Violated",
            adUnitId = adUnit.id,
            errorCode = anaBidValue,
            anaId = creativeId,
            adId = anaBid?.id,
            applovinId = placement,
            network = networkName,
            cpm = cpm,
        )
        logger.e("verifyPriceFloors", "ANA floor violated - AppLovin ad value: $cpm, ANA bid value: $anaBidValue")
    }

    if (apsBidValue > cpm) {
        analytics.track(
            "APS Floor Violated",
            adUnitId = adUnit.id,
            errorCode = apsBidValue,
            anaId = creativeId,
            applovinId = placement,
            network = networkName,
            cpm = cpm,
        )
        logger.e("verifyPriceFloors", "APS floor violated - AppLovin ad value: $cpm, APS bid value: $apsBidValue")
    }
}

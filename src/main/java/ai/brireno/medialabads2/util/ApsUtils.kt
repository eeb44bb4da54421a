/*
 * Reads an Amazon APS bid from an ad response. It finds the Amazon partner's slot id in the ad
 * unit's partner configs, asks the response for that slot's price point string, and parses the
 * number after its last "p". The result is -1 when there is no response or nothing can be parsed.
 */
package ai.brireno.medialabads2.util

import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.SdkPartner
import android.annotation.SuppressLint
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import javax.inject.Inject

class ApsUtils @Inject constructor(
    private val logger: BrireNoAdUnitLog,
    private val adUnit: AdUnit
) {
    @SuppressLint("LogNotBrireNoLogger")
    internal fun extractApsBidValue(dtbAdResponse: DTBAdResponse? = null, adSizeFactory: (id: String) -> DTBAdSize): Int {
        var bidValue = -1
        if (dtbAdResponse == null) {
            return -1
        }
        // Every partner entry is visited, and the last value that parses is the one returned.
        for ((sdkPartner, config) in adUnit.sdkPartnerConfigs) {
            when(sdkPartner) {
                SdkPartner.AMAZON -> {
                    config?.get("id")?.let { idElement ->
                        val apsSlotId: String = idElement.asString
                        // assuming the value contains price point with pattern like: "...p<123>"
                        dtbAdResponse.getPricePoints(adSizeFactory(apsSlotId))?.let { pricePointStr ->
                            val lastIndex = pricePointStr.lastIndexOf("p")
                            // Needs at least one character after "p". For "t1p12" the last "p" is
                            // at index 2, length minus one is 4, so "12" is parsed; "t1p5" is
                            // parsed as well.
                            if (lastIndex in 0..<(pricePointStr.length - 1)) {
                                // A trailing "p", as in "t1p", fails the range check because the
                                // last "p" is at index 2 and the limit is 2. A string with no "p"
                                // gives -1 and also fails. In both cases the bid stays unchanged.
                                val priceStr = pricePointStr.substring(lastIndex + 1)
                                try {
                                    // A non-numeric suffix such as "t1pX" throws here; the error
                                    // is logged and the bid keeps its prior value.
                                    bidValue = priceStr.toInt()
                                } catch (ex: NumberFormatException) {
                                    logger.e(
                                        LOG_TAG,
                                        "extractApsBidValue ex: $ex"
                                    )
                                }
                            }
                        }
                    }
                }

                else -> {
                    // Any partner other than Amazon logs one error per entry.
                    logger.e(LOG_TAG, "Unknown SDK partner: $sdkPartner")
                }
            }
        }
        return bidValue
    }

    companion object {
        private const val LOG_TAG =
            "ApsUtils"
    }
}

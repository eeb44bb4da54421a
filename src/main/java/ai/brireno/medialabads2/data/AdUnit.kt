/*
 * Holds one ad unit's settings as Gson reads them from JSON, through the serialized names on each
 * field. Three computed properties turn raw strings into enums again on every read: the size list
 * into an AdSize, the impression type into an ImpressionType, and partner config keys into
 * SdkPartner entries.
 */
package ai.brireno.medialabads2.data

import android.util.Log
import androidx.annotation.RestrictTo
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.EnumMap

/**
 * @suppress
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
data class AdUnit(
        @SerializedName("id")
        val id: String,
        @SerializedName("ad_server")
        val adServer: String,
        @SerializedName("ad_server_id")
        val adServerId: String,
        @SerializedName("sizes")
        val adSizes: ArrayList<String>?,
        @SerializedName("refresh_interval_ms")
        val refreshIntervalMilliseconds: Long = 0L,
        @SerializedName("ad_server_timeout_ms")
        val adServerTimeoutMilliseconds: Long?,
        @SerializedName("minimum_actions")
        val interstitialMinimumActions: Int?,
        @SerializedName("probability")
        val interstitialProbability: Double?,
        @SerializedName("max_per_session")
        val interstitialMaxPerSession: Int?,
        @SerializedName("refresh_triggers")
        val refreshTriggers: ArrayList<String>?,
        @SerializedName("minimum_refresh_interval_ms")
        val minRefreshIntervalMilliseconds: Long,
        @SerializedName("click_span_limit")
        val clickSpanLimit: Int?,
        @SerializedName("click_limit_span_millis")
        val clickLimitSpanMillis: Long?,
        @SerializedName("click_margin_top")
        val clickMarginTop: Int = 0,
        @SerializedName("click_margin_bottom")
        val clickMarginBottom: Int = 0,
        @SerializedName("impression_type")
        val impType: String? = null,
        @SerializedName("preload_count")
        val preloadCount: Int = 0,
        @SerializedName("sdk_partner_configs")
        private val mSdkPartnerConfigs: Map<String, @JvmSuppressWildcards JsonObject>? = null,
) {
    // AdSize.fromStringSizes picks the first enum constant, in declaration order, whose
    // width-by-height string is in the list. For example, sizes ["300x250", "320x50"] give BANNER,
    // because BANNER is declared before MEDIUM_RECTANGLE. A null list, or one with no match, gives
    // INTERSTITIAL.
    val adSize
        get() = AdSize.fromStringSizes(adSizes)

    // Converted from impType, which may be null, each time it is read.
    val impressionType
        get() = ImpressionType.fromString(impType)

    // Builds a new EnumMap on every read, so edits to the returned map are not kept. A null raw
    // map gives an empty result.
    val sdkPartnerConfigs: EnumMap<SdkPartner, JsonObject?> get() {
        val configs = EnumMap<SdkPartner, JsonObject?>(SdkPartner::class.java)
        mSdkPartnerConfigs?.keys?.forEach { key ->
            val partner = SdkPartner.fromString(key)
            // Keys that map to UNKNOWN are logged and left out of the map.
            if (partner != SdkPartner.UNKNOWN) {
                // If two keys map to the same partner, the one visited later overwrites the
                // earlier entry.
                configs[partner] = mSdkPartnerConfigs[key]
            } else {
                Log.e("AdUnit", "Received unknown SDK partner config")
            }
        }
        return configs
    }
}

/*
 * Models the JSON reply of an app verification call, read by Gson through the SerializedName keys.
 * Every field is nullable, so callers must handle any missing value. Partner configurations stay
 * private and are reached only through getSdkPartnerConfigs, which keys them by the SdkPartner
 * enum.
 */
package ai.brireno.medialabads2.data

import android.util.Log
import androidx.annotation.RestrictTo
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.EnumMap

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal data class AppsVerifyResponse (
    @SerializedName("base_url")
    internal val baseUrl: String?,
    @SerializedName("viewed_wait_time")
    internal val adLoadTimeWindowMillis: Long?,
    @SerializedName("sync_urls")
    internal val cookieSyncUrls: ArrayList<String>?,
    @SerializedName("ad_units")
    internal val adUnits: Map<String, AdUnit>?,
    @SerializedName("accept_third_party_cookies")
    internal val acceptThirdPartyCookies: Boolean?,
    @SerializedName("sdk_partner_configs")
    private val sdkPartnerConfigs: Map<String, JsonObject>?,
    @SerializedName("validation")
    internal val deviceValidationResponse: DeviceValidationResponse?,
    @SerializedName("features")
    internal val features: List<FeatureConfigResponse>?
) {
    /**
     * Each raw key is mapped with SdkPartner.fromString. Keys that resolve to UNKNOWN are logged
     * and skipped. A null config map yields an empty EnumMap. If two keys resolve to the same
     * partner, the one iterated last wins.
     */
    internal fun getSdkPartnerConfigs(): EnumMap<SdkPartner, JsonObject?> {
        val result: EnumMap<SdkPartner, JsonObject?> = EnumMap(SdkPartner::class.java)
        sdkPartnerConfigs?.keys?.forEach {
            with(SdkPartner.fromString(it)) {
                if (this != SdkPartner.UNKNOWN) result[this] = sdkPartnerConfigs[it]
                else {
                    Log.e("AppsVerifyResponse", "Received unknown SDK partner config")
                }
            }
        }
        return result
    }
}

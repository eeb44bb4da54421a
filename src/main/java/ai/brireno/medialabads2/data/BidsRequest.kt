/*
 * Holds the body of a bid request, serialized by Gson under the SerializedName keys. App, ad unit,
 * user, opportunity data, consent and requirement set are required. The auction timeout defaults
 * to -1, and the video and targeting fields default to null. The session id is not a constructor
 * parameter. It is read from BrireNoAdsSdkManager each time an instance is built, including by
 * copy(). Because of that, it plays no part in equals, hashCode or componentN.
 */
package ai.brireno.medialabads2.data

import ai.brireno.medialabads2.BrireNoAdsSdkManager
import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal data class BidsRequest(
    @SerializedName("app_id")
    internal val appId: String,
    @SerializedName("ad_unit")
    internal val adUnitId: String,
    @SerializedName("uid")
    internal val userId: String,
    @SerializedName("opportunity_data")
    internal val opportunityData: OpportunityData,
    @SerializedName("consent")
    internal val consent: Map<String, String?>,
    @SerializedName("requirement_set")
    internal val requirement: Int,
    @SerializedName("auction_timeout")
    internal val auctionTimeout: Long = -1,
    @SerializedName("video_width")
    val width: Int? = null,
    @SerializedName("video_height")
    val height: Int? = null,
    @SerializedName("video_start_delay")
    val adDuration: Int? = null,
    @SerializedName("video_placement")
    val placement: Int? = null,
    @SerializedName("video_position")
    val position: Int? = null,
    @SerializedName("video_playback_method")
    val linearity: Int? = null,
    @SerializedName("video_delivery")
    val delivery: Int? = null,
    @SerializedName("additional_targeting")
    val targeting: Map<String, String>? = null,
    @SerializedName("bid_request_id")
    val imsId: String? = null
) {
    // Auto-provided parameters
    @SerializedName("session_id")
    internal val sessionId: String = BrireNoAdsSdkManager.sessionId

    /**
     * The test-only getters below expose constructor values as they were passed. Their return
     * types are nullable even though the fields behind them are not.
     */
    @RestrictTo(RestrictTo.Scope.TESTS)
    fun tests_getAdUnitID(): String? = adUnitId

    @RestrictTo(RestrictTo.Scope.TESTS)
    fun tests_getAuctionTimeoutMillis(): Long = auctionTimeout

    @RestrictTo(RestrictTo.Scope.TESTS)
    fun tests_getOpportunityData(): OpportunityData? = opportunityData

    @RestrictTo(RestrictTo.Scope.TESTS)
    fun tests_getUserID(): String? = userId
}

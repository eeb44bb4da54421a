/*
 * Holds a bid response that Gson fills from the JSON keys named in the annotations. Computed
 * getters turn its raw action and cache strings into enum values. The test-only setter can replace
 * the bids list.
 */
package ai.brireno.medialabads2.data

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class BidsResponse(
    @SerializedName("cache_action")
    internal val cacheAction: String?,
    @SerializedName("bids")
    internal var bids: ArrayList<AnaBid>?,
    @SerializedName("fallback_vast_url")
    internal val fallbackVastUrl: String?,
    @SerializedName("action")
    internal var bidsAction: String?,
    @SerializedName("refreshRate")
    internal var refreshRate: Long?,
    @SerializedName("targeting")
    internal var targeting: Map<String, String>?
) {
    /**
     * Only "adServer" matches while ignoring case. "render" must match exactly, so "Render" or
     * null gives DO_NOTHING.
     */
    val action: BidAction
        get() =
            if (bidsAction.equals(
                    "adServer",
                    true
                )
            ) {
                BidAction.AD_SERVER
            } else if (bidsAction.equals("render")) {
                BidAction.RENDER
            } else {
                BidAction.DO_NOTHING
            }

    /**
     * Only the exact string "append" selects APPEND. A null or any other text falls back to
     * REPLACE.
     */
    val cacheStrategy: CacheStrategy
        get() =
            if (cacheAction == "append") {
                CacheStrategy.APPEND
            } else {
                CacheStrategy.REPLACE
            }

    @RestrictTo(RestrictTo.Scope.TESTS)
    fun tests_setBids(mBids: ArrayList<AnaBid>) {
        bids = mBids
    }
}

package ai.brireno.medialabads2.data

import androidx.annotation.RestrictTo
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class AnaBid(
    @SerializedName("bid_id")
    internal val id: String,  // mandatory field
    @SerializedName("ad_unit_id")
    internal val adUnitId: String,  // mandatory field
    @SerializedName("uid")
    internal val uid: String,
    @SerializedName("value")
    internal val value: Int,
    @SerializedName("targeting")
    internal val targetingJson: JsonObject?,
    @SerializedName("creative_type")
    @GsonExclude internal val creativeType: String?,
    @SerializedName("creative")
    @GsonExclude internal val creative: String, // mandatory field
    @SerializedName("expires")
    internal val expiration: Long?,
    @SerializedName("received")
    internal val received: Long? = 0,
    @SerializedName("width")
    @GsonExclude internal val width: Int?,
    @SerializedName("height")
    @GsonExclude internal val height: Int?,
    @SerializedName("bidder_name")
    internal val bidderName: String?,
    @SerializedName("placement_id")
    internal val placementId: String?,
    @SerializedName("impression_pixels")
    @GsonExclude internal val impressionPixels: ArrayList<String>?,
    @SerializedName("view_pixels")
    @GsonExclude internal val viewPixels: ArrayList<String>?,
    @SerializedName("click_pixels")
    @GsonExclude internal val clickPixels: ArrayList<String>?,
    @SerializedName("impression_type")
    internal val impressionType: String?,
    @SerializedName("impression_sub_type")
    internal val impressionSubType: String?,
    @SerializedName("platform")
    internal val platform: String?,
    @SerializedName("app_id")
    internal val appId: String?,
    @SerializedName("app_version")
    internal val appVersion: String?,
    @SerializedName("lib_version")
    internal val libVersion: String?,
    @SerializedName("minimumRefresh")
    internal var minimumRefresh: Long?,
    @SerializedName("sortValue")
    internal var sortValue: Double?
) {
    // Declared in the body rather than the constructor, so these are left out of copy, toString
    // and the componentN functions.
    var bidsAction: String? = null
    var cacheAction: String? = null

    /**
     * When the bid expires, in epoch milliseconds; a bid without an expiry never expires.
     */
    internal val expirationTime: Long
        get() = expiration ?: Long.MAX_VALUE

    /**
     * The value bids are ranked by: the server's sort value when it gives one, else the bid value.
     */
    internal fun effectiveCpm(): Double = sortValue ?: value.toDouble()

    /**
     * A bid the SDK renders itself, without the ad server (action RENDER).
     */
    internal val directRender: Boolean
        get() = action == BidAction.RENDER
    val action: BidAction
        get() {
            // A null or unrecognised bidsAction gives DO_NOTHING. "adServer" matches in any letter
            // case, but "render" must match exactly, so "Render" also gives DO_NOTHING.
            return if (bidsAction.equals("adServer",true)) BidAction.AD_SERVER
            else if (bidsAction.equals("render")) BidAction.RENDER
            else BidAction.DO_NOTHING
        }

    // Identity is the bid id alone, so two bids with the same id are equal even when every other
    // field differs.
    override fun equals(other: Any?) = other is AnaBid && this.id == other.id

    // Returns the hash of the bid id alone, to agree with equals.
    override fun hashCode(): Int = id.hashCode()
    // Kept at runtime and placed on fields, so reflection over the backing fields can see which
    // ones are marked.
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FIELD)
    annotation class GsonExclude
}

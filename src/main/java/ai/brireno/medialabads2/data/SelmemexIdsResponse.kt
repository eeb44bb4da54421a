/*
 * Holds the fields Gson reads from a JSON response: an envelope, a ttd_uid and two TTL numbers,
 * each possibly null.
 */
package ai.brireno.medialabads2.data

import com.google.gson.annotations.SerializedName

class SelmemexIdsResponse(
    @SerializedName("envelope") internal val envelope: String?,
    @SerializedName("ttd_uid") internal val ttdUid: String?,
    @SerializedName("issued_ttl") internal val issuedTtl: Long?,
    @SerializedName("refresh_ttl") internal val refreshTtl: Long?,
)

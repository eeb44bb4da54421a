/*
 * Holds the won bids that Gson reads from a JSON "bids" field, which may be null.
 */
package ai.brireno.medialabads2.data

import androidx.annotation.RestrictTo

import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal data class WonBids(
    @SerializedName("bids") internal var bids: ArrayList<AnaBid>?
)

/*
 * Gson-mapped consent record that pairs each consent string with a Long timestamp. The JSON keys
 * equal the property names.
 */
package ai.brireno.medialabcmp.model

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class Consent(
    @SerializedName("tcfV1") val tcfV1: String,
    @SerializedName("tcfTs") val tcfTs: Long,
    @SerializedName("usPrivacyString") val usPrivacyString: String,
    @SerializedName("usPrivacyStringTs") val usPrivacyStringTs: Long
)

/*
 * Gson-mapped identifier with its numeric type. The companion constants are the type codes for
 * email and phone identifiers, and use is restricted to the library.
 */
package ai.brireno.medialabads2.data

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class EnvelopeData(
    @SerializedName("identifier_type")
    internal val identifierType: Int?,
    @SerializedName("identifier")
    internal val identifier: String?
) {
    companion object {
        const val EMAIL_ID_TYPE = 4
        const val PHONE_ID_TYPE = 11
    }
}

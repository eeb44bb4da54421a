/*
 * Wraps one non-null Consent under the JSON key "consent".
 */
package ai.brireno.medialabcmp.model

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class ConsentSetData(
    @SerializedName("consent") val consent: Consent
)

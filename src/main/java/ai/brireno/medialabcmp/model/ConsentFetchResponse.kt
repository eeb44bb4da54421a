/*
 * Gson-mapped fetch result. ccuiUrl and consent may be null, and requirementSet is a raw Int that
 * RequirementSet.fromInt turns into an enum.
 */
package ai.brireno.medialabcmp.model

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class ConsentFetchResponse(
    @SerializedName("shouldPrompt") val shouldPrompt: Boolean,
    @SerializedName("ccuiUrl") val ccuiUrl: String?,
    @SerializedName("consent") val consent: Consent?,
    @SerializedName("requirementSet") val requirementSet: Int
)

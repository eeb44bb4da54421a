package ai.brireno.medialabads2.data

import androidx.annotation.RestrictTo

import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class FeatureConfigResponse(
    @SerializedName("name") internal val name: String?,
    @SerializedName("enabled") internal val enabled: Boolean?,
    @SerializedName("cohort") internal val cohort: Long?,
    @SerializedName("value_string") internal val valueString: String?,
)

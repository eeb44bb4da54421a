/*
 * Holds the device validation result that Gson reads from the "validation" key; equality and
 * hashing depend only on that nested value.
 */
package ai.brireno.medialabads2.data

import com.google.gson.annotations.SerializedName

data class AppsValidateResponse(
    @SerializedName("validation")
    internal val deviceValidationResponse: DeviceValidationResponse?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppsValidateResponse) return false

        if (deviceValidationResponse != other.deviceValidationResponse) return false

        return true
    }

    override fun hashCode(): Int {
        // A missing validation hashes to 0, which agrees with equals, where two null values
        // compare equal.
        return deviceValidationResponse?.hashCode() ?: 0
    }
}

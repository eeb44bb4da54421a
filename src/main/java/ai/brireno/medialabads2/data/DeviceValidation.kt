/*
 * Request body pairing a JWS token with a nonce, serialized by Gson as jws and nonce.
 */
package ai.brireno.medialabads2.data

import com.google.gson.annotations.SerializedName

internal data class DeviceValidation(
    @SerializedName("jws")
    internal val jws: String,
    @SerializedName("nonce")
    internal val nonce: String,
)

/*
 * Retrofit service interface; the paths are relative, so the base URL of the Retrofit instance
 * decides the host.
 */
package ai.brireno.medialabcmp.network

import ai.brireno.medialabcmp.model.ConsentFetchResponse
import androidx.annotation.RestrictTo
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The consent routes under the host app's CMP base URL: a user's consent status, and the consent
 * they gave (answered with 202 when stored).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal interface CmpApi {
    /**
     * The id fills the {id} path segment, which Retrofit URL-encodes, and the response body is
     * converted to ConsentFetchResponse.
     */
    @GET("consent/{id}")
    fun fetchConsentStatus(@Path("id") id: String): Call<ConsentFetchResponse>

    /**
     * Call<Void> discards the response body, so callers learn the outcome only from the status
     * code.
     */
    @POST("consent/{id}")
    fun setConsentStatus(@Path("id") id: String, @Body consent: JsonObject): Call<Void>
}

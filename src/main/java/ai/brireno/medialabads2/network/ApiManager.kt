/*
 * Declares the SDK's HTTP calls as a Retrofit service, where each method only builds a Call and
 * the caller decides when to execute or enqueue it. Query parameters passed as null are left out
 * of the URL. @Body objects are serialised by whichever converter the Retrofit instance was built
 * with.
 */
package ai.brireno.medialabads2.network

import ai.brireno.medialabads2.data.AppsValidateResponse
import ai.brireno.medialabads2.data.AppsVerifyResponse
import ai.brireno.medialabads2.data.BidsRequest
import ai.brireno.medialabads2.data.BidsResponse
import ai.brireno.medialabads2.data.DeviceValidation
import ai.brireno.medialabads2.data.SelmemexIdsResponse
import ai.brireno.medialabads2.data.WonBids
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface ApiManager {
    @POST("ana/bids/request/")
    fun getBids(
        @Query("uid") userId: String,
        @Query("pub_uid") publisherUid: String?,
        @Body bidsRequest: BidsRequest?
    ): Call<BidsResponse>

    @POST("/apps/validate")
    fun validateDevice(
        @Query("uid") uid: String,
        @Query("pub_uid") publisherUid: String?,
        @Body validation: DeviceValidation
    ): Call<AppsValidateResponse>

    /**
     * Void means no body is converted, so callers only learn success or the status code.
     */
    @GET("/hertz/impression")
    fun countImpression(
        @Query("uid") uid: String,
        @Query("ad_unit_id") adUnitId: String,
        @Query("session_id") sessionId: String,
        @Query("bid_id") anaBidId: String? = null
    ): Call<Void>

    @GET("apps/selmemex")
    fun appsSelmemex(
        @Query("uid") uid: String,
        @Query("app_id") appId: String,
        @Query("identifier") identifier: String,
        @Query("identifier_type") identifierType: String,
        @Query("consent") urlEncodedConsent: String?,
        @Query("requirement_set") requirementSet: Int
    ): Call<SelmemexIdsResponse>

    @GET("apps/verify")
    fun appsVerify(
        @Query("uid") uid: String,
        @Query("pub_uid") publisherUid: String?,
        @Query("cohort") cohort: String?,
        @Query("consent") urlEncodedConsent: String?,
        @Query("requirement_set") requirementSet: Int
    ): Call<AppsVerifyResponse>

    @POST("ana/bids/invalidate/")
    fun invalidateBids(
        @Query("uid") uid: String,
        @Query("ad_unit") adUnitID: String,
        @Body wonBids: WonBids
    ): Call<Void>

    companion object {
        const val VERSION_PREFIX = "android_"
        internal var testHeaders: String? = null
        internal var bypassFcap = false
        internal var useFallbackUrl = false
    }
}

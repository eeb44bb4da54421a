/*
 * Declares Retrofit calls that post base64 data as a form field, with the uid as a query
 * parameter, to the tracking and heartbeat endpoints. It also builds the OkHttpClient these calls
 * use, which adds version headers to each request, logs it, and applies fixed timeouts with no
 * automatic retry on connection failure.
 */
package ai.brireno.medialabanalytics

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RestrictTo
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

internal const val BASE_URL = "https://data.analytics.example"

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal interface AnalyticsApi {

    /**
     * Returns Call<Void>, so only the response status matters, while the heartbeat call parses a
     * HeartbeatResponse body.
     */
    @FormUrlEncoded
    @POST("/track")
    fun trackEvents(
        @Query("uid") uid: String?,
        @Field("data") dataBase64: String,
    ): Call<Void>

    @FormUrlEncoded
    @POST("/heartbeat")
    fun trackHeartbeat(
        @Query("uid") uid: String?,
        @Field("data") dataBase64: String,
    ): Call<HeartbeatResponse>

    companion object {
        /**
         * This interceptor adds the 'lib_version' and 'publisher_version' headers to each request.
         * They indicate the version of the library as well as the
         * version of the app that has integrated the library.
         */
        private fun hostVersionInterceptor(hostAppVersion: String, chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder().addHeader("lib_version", "android_4.0.1")
            // The publisher header is skipped for an empty version, and a version of 2.3 is sent
            // as android_2.3.
            if (!TextUtils.isEmpty(hostAppVersion)) {
                request.addHeader("publisher_version", "android_$hostAppVersion")
            }
            return chain.proceed(request.build())
        }

        internal fun createOkHttpClient(context: Context, logger: Logger): OkHttpClient {
            // Get the host app's version
            val appVersion = try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                packageInfo.versionName
            } catch (e: Exception) {
                Log.e("AnalyticsApi", "Error getting package version: $e")
                null
            } ?: "0.0.0"

            // Interceptors run in the order they are added, so the logging interceptor sees the
            // added headers. The 60 second call timeout bounds the whole call, including the 45
            // second read and write limits.
            return OkHttpClient.Builder()
                .addInterceptor { chain -> hostVersionInterceptor(appVersion, chain) }
                .addInterceptor(LoggingInterceptor(logger))
                .callTimeout(60, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build()
        }


    }
}

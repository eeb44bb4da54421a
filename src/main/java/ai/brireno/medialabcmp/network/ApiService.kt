/*
 * Builds a Retrofit client for the consent endpoints and exposes calls that fetch and store a
 * consent status by id. Each request passes through an OkHttp chain in a fixed order. First an
 * inline interceptor adds identifying headers and the shared query parameters, then the optional
 * caller-supplied interceptor runs, then a logger writes the request as a curl command. Because
 * the logger runs last, its output includes the headers and parameters added earlier. The app id
 * and rule-set override live in the companion object, so every instance shares them and each
 * request reads them afresh.
 */
package ai.brireno.medialabcmp.network

import ai.brireno.medialabcmp.BrireNoLog
import ai.brireno.medialabcmp.model.ConsentFetchResponse
import android.webkit.URLUtil
import androidx.annotation.RestrictTo
import com.google.gson.JsonObject
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okio.Buffer
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal open class ApiService(baseUrl: String, interceptor: Interceptor?, appVersion: String?) {

    companion object {
        const val TAG = "CmpApiService"

        /**
         * Every instance shares this value, and it is read as each request is built, so setting it
         * affects only later requests; null leaves the app_id parameter off.
         */
        internal var appID: String? = null
        internal var ruleSetDebugOverride: String? = null
    }

    private val libVersion: String = "android_1.3.6"
    /**
     * For example, an appVersion of 2.1 is sent as android_2.1 in the publisher_version header;
     * null sends no such header.
     */
    private var hostAppVersion: String? = if (appVersion != null) "android_$appVersion" else null
    private val userAgent = System.getProperty("http.agent")

    private val api: CmpApi

    init {
        // isNetworkUrl accepts only http and https URLs, so any other scheme fails here before a
        // client is built.
        if (!URLUtil.isNetworkUrl(baseUrl)) {
            throw IllegalArgumentException("baseUrl is not a network URL")
        }

        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.addInterceptor(
            object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val newRequestBuilder = chain.request().newBuilder()
                        .addHeader("User-Agent", userAgent)
                        .addHeader("lib_version", libVersion)

                    if (hostAppVersion != null) {
                        newRequestBuilder.addHeader("publisher_version", hostAppVersion!!)
                    }

                    val httpUrlBuilder = chain.request().url.newBuilder()

                    if (appID != null) {
                        httpUrlBuilder.addQueryParameter("app_id", appID)
                    }
                    if (ruleSetDebugOverride != null) {
                        httpUrlBuilder.addQueryParameter("rs", ruleSetDebugOverride)
                    }

                    newRequestBuilder.url(httpUrlBuilder.build())

                    return chain.proceed(newRequestBuilder.build())
                }
            }
        )
        if (interceptor != null) {
            httpClientBuilder.addInterceptor(interceptor)
        }
        httpClientBuilder.addInterceptor(CurlLoggingInterceptor())

        val retrofitBuilder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClientBuilder.build())
            .baseUrl(baseUrl)
            .build()
        api = retrofitBuilder.create(CmpApi::class.java)
    }

    /**
     * Returns an unexecuted call, and the caller decides whether to execute or enqueue it.
     */
    internal open fun fetchConsentStatus(id: String): Call<ConsentFetchResponse> {
        return api.fetchConsentStatus(id)
    }

    internal open fun setConsentStatus(id: String, consent: JsonObject): Call<Void> {
        return api.setConsentStatus(id, consent)
    }

    internal class CurlLoggingInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            val requestLog = StringBuffer()

            val isPost = "POST".equals(request.method, true)
            val isDelete = "DELETE".equals(request.method, true)

            requestLog.append("curl \"" + request.url.toString() + "\"")
            requestLog.append(if (isPost) " -X POST" else if (isDelete) " -X DELETE" else " -X GET")

            val headers = request.headers
            headers.names()
                .forEach { name ->
                    requestLog.append(" -H \"" + name + ": " + headers[name] + "\"")
                }
            if (isPost) {
                // A content length of -1 means the length is unknown, and such bodies are not
                // copied into the log.
                if (request.body!!.contentLength() >= 0) {
                    val buffer = Buffer()
                    request.body!!.writeTo(buffer)
                    requestLog.append(" -d '" + buffer.readByteString().utf8() + "'")
                }
            }
            BrireNoLog.i(TAG, requestLog.toString())

            return chain.proceed(request)
        }
    }
}

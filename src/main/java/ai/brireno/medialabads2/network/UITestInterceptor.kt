/*
 * An OkHttp interceptor that, after each request completes, builds a map and reports it to
 * UITestComponent, then returns the response unchanged. The map holds the URL, method, POST body
 * text, response body and end time.
 */
package ai.brireno.medialabads2.network

import ai.brireno.medialabads2.di.UITestComponent
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

class UITestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The request is sent first, so the recorded end time comes after the response has
        // arrived.
        val response = chain.proceed(request)
        val endTime = System.currentTimeMillis()
        val endTimeString = endTime.toString()

        val call = mutableMapOf(
            "url" to request.url.toString(),
            "method" to request.method,
            "request" to if (request.method.equals("post", ignoreCase = true)) {
                // Assumes every POST carries a body; a POST without one would throw here.
                val requestBody = request.body!!
                // A negative length means the size is unknown, and such bodies are recorded as
                // null instead of being copied.
                if (requestBody.contentLength() >= 0) {
                    val cp = Buffer()
                    requestBody.writeTo(cp)
                    cp.readByteString().utf8()
                } else {
                    null
                }
            } else {
                null
            },
            "response" to (response.peekBody(Long.MAX_VALUE).string()),
            "endTime" to endTimeString
        )
        UITestComponent.reportNetworkCall(call)

        return response
    }

}

/*
 * Logs each request passing through OkHttp as a curl command line and then forwards it unchanged,
 * so the log shows the URL, the method, the headers and, for POST, the body.
 */
package ai.brireno.medialabads2.network

import ai.brireno.medialabads2.util.BrireNoLog
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException

class CurlLoggingInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        BrireNoLog.i("AnaApiManager", buildCurlCommand(request))
        return chain.proceed(request)
    }

    companion object {
        private fun buildCurlCommand(request: Request): String {
            val curl = StringBuffer()
            // Every method other than POST or DELETE is written as -X GET, so PUT or PATCH
            // requests appear as GET in the log.
            val isPost = "POST".equals(request.method, ignoreCase = true)
            val isDelete = "DELETE".equals(request.method, ignoreCase = true)

            curl.append("curl \"")
            curl.append(request.url.toString())
            curl.append("\"")

            if (isPost)
                curl.append(" -X POST")
            else if (isDelete)
                curl.append(" -X DELETE")
            else
                curl.append(" -X GET")

            val headers = request.headers

            for (name in headers.names()) {
                curl.append(" -H \"")
                curl.append(name)
                curl.append(": ")
                // names() yields each header name once and headers[name] gives its last value, so
                // a repeated header shows only that value.
                curl.append(headers[name])
                curl.append("\"")
            }
            if (isPost) {
                val requestBody = request.body
                // A body of unknown length, reported as -1, is left out; a known-length body is
                // copied into a buffer and printed as UTF-8.
                if (requestBody!!.contentLength() >= 0) {
                    val buffer = Buffer()
                    requestBody.writeTo(buffer)
                    val requestBodyString = buffer.readByteString().utf8()
                    curl.append(" -d '$requestBodyString'")
                }
            }

            return curl.toString()
        }
    }
}

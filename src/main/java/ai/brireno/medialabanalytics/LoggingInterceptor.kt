/*
 * OkHttp interceptor that logs each request as an equivalent curl command at info level, then
 * passes the request on unchanged. The command lists the URL, a method flag, every header name
 * and, for POST bodies of known length, the body text.
 */
package ai.brireno.medialabanalytics

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

@RestrictTo(LIBRARY)
class LoggingInterceptor(private val logger: Logger) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(
        chain: Interceptor.Chain
    ): Response {
        val request: Request = chain.request()

        val curlCmd: String = curlCommandFromRequest(request)
        logger.i("OkHttpLogging", curlCmd)

        // execute the request
        return chain.proceed(request)
    }

    /**
     * Only POST and DELETE get their own -X flag; any other method is written as -X GET. A
     * contentLength of -1 means the length is unknown, so that body is left out; other bodies are
     * copied into a Buffer and decoded as UTF-8.
     */
    private fun curlCommandFromRequest(request: Request): String {
        val builder: StringBuffer = java.lang.StringBuffer()
        val isPost = "POST".equals(request.method, ignoreCase = true)
        val isDelete = "DELETE".equals(request.method, ignoreCase = true)
        builder.append("curl \"" + request.url.toString() + "\"")
        builder.append(if (isPost) " -X POST" else if (isDelete) " -X DELETE" else " -X GET")
        val headers = request.headers
        // names() holds each header name once, and headers[header] gives the last value for that
        // name, so repeated headers show one line with that value.
        for (header in headers.names()) {
            builder.append(" -H \"" + header + ": " + headers[header] + "\"")
        }
        if (isPost) {
            val body: RequestBody = request.body!!
            if (body.contentLength() >= 0) {
                val buffer = Buffer()
                body.writeTo(buffer)
                builder.append(" -d '" + buffer.readByteString().utf8() + "'")
            }
        }
        return builder.toString()
    }

    companion object
}

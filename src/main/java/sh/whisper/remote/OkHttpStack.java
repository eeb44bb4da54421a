/*
 * Turns each Volley request into an OkHttp call and the OkHttp response back into Volley's
 * HttpResponse. Each call derives a client from the shared one with the request's own timeout,
 * copies the headers both ways and maps Volley's method codes to OkHttp methods and bodies. The
 * call runs synchronously on the calling thread.
 */
package sh.whisper.remote;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs Volley's requests on an OkHttp client, so that Volley calls share OkHttp's connection
 * pool, cache and interceptors.
 */
class OkHttpStack extends BaseHttpStack {

    /**
     * Volatile so a client swapped in by applyClient is seen by the next request on any network
     * thread.
     */
    private volatile OkHttpClient client;

    OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    /** Replaces the client the stack runs on (a setup that adds interceptors builds a new one). */
    protected void applyClient(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        // newBuilder keeps the shared connection pool and interceptors; only the timeouts differ.
        // Example: a request with a 5000 ms timeout gets 5 seconds each for connect, read and
        // write.
        OkHttpClient requestClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Extra headers are added last, so they win over request headers with the same name;
        // header() then sets a single value per name.
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        setMethod(builder, request);

        Response response = requestClient.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        // Copied by index, so a name that repeats, such as Set-Cookie, stays as separate entries.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody body = response.body();
        if (body == null) {
            // With no body the response carries only the status and headers.
            return new HttpResponse(response.code(), responseHeaders);
        }
        // The body stream is handed over unread for Volley to consume.
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    private static void setMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // For this older combined code a body makes the request a POST; without one the
            // builder keeps OkHttp's default GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(postBody, MediaType.parse(request.getBodyContentType())));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                byte[] deleteBody = request.getBody();
                // DELETE carries a body only when the request supplies one.
                if (deleteBody != null) {
                    builder.delete(RequestBody.create(deleteBody, MediaType.parse(request.getBodyContentType())));
                } else {
                    builder.delete();
                }
                break;
            case Request.Method.POST:
                builder.post(body(request));
                break;
            case Request.Method.PUT:
                builder.put(body(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OkHttp accepts a null body for these methods.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(body(request));
                break;
            default:
                // Any method code not listed fails the request here.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static RequestBody body(Request<?> request) throws AuthFailureError {
        byte[] content = request.getBody();
        // OkHttp requires a body for POST, PUT and PATCH, so a missing one becomes zero bytes with
        // the request's content type.
        if (content == null) content = new byte[0];
        return RequestBody.create(content, MediaType.parse(request.getBodyContentType()));
    }
}

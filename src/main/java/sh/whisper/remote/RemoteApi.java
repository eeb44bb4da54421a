package sh.whisper.remote;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.common.internal.VisibleForTesting;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.util.Logger2;

public class RemoteApi {

    private static String logTag = "WOkHttp";
    public static boolean useHttps = true;
    public static boolean loggingEnabled = true;
    public static boolean verboseEnabled = true;

    private static int requestCounter = 0;

    private static final long defaultTimeoutMs = 25000;
    private static final int maxRetries = 3;

    public static OkHttpClient httpClient = new OkHttpClient();
    private static RemoteHttpSetup httpStack = new RemoteHttpSetup(httpClient);
    /**
     * Builds the queue when the class loads, so the app context must already be available the
     * first time RemoteApi is touched.
     */
    private static RequestQueue requestQueue = Volley.newRequestQueue(Whisper.getAppContext(), httpStack);

    private static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> hostParams = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> hostHeaders = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> globalHeaders = new ConcurrentHashMap<>();


    static {
        globalHeaders.put("User-Agent", WhisperHttpRequest.getUserAgent());
        globalHeaders.put("Version", "android_" + Whisper.versionName);
        addDeviceParams(globalHeaders);

        //Prepopulate with our host parameters
        ConcurrentHashMap<String, String> whisperParams = new ConcurrentHashMap<>();
        // This host "locale" param is the raw lowercased default locale. Unlike the "locale"
        // global header filled in by addDeviceParams, it skips the zh_* rewrite, so for "zh_tw"
        // the query has "zh_tw" while the header has "zh_hant_tw".
        whisperParams.put("locale", Locale.getDefault().toString().toLowerCase());
        hostParams.put(WhisperRemoteClient.API_BASE_URL, whisperParams);
    }

    /**
     * GET images returned in the form of a Bitmap
     * Uses the default timeout and retries
     * @param  urlPath Path for the REST call, relative to host
     * @param  params Parameter key value pairs
     * @param  callback Callback for response or error
     */
    public static void getImage(String urlPath,
                                final HashMap<String, String> params,
                                final CallbackI<Bitmap> callback,
                                Object tag) {
        requestImage(urlPath, params, callback, tag, 0, true);
    }

    /**
     * GET images returned in the form of a Bitmap
     * @param  urlPath Path for the REST call, relative to host
     * @param  params Parameter key value pairs
     * @param  callback Callback for response or error
     */
    public static void requestImage(final String urlPath,
                                    final HashMap<String, String> params,
                                    final CallbackI<Bitmap> callback,
                                    Object tag, long timeoutMs, boolean retry) {

        // A missing callback is replaced with a no-op, so the listeners below never check for
        // null.
        final CallbackI c;
        if (callback == null) {
            c = new NoopCallback<>();
        } else {
            c = callback;
        }
        String url = buildUrl(urlPath, buildParams(urlPath, params));
        final int requestId = nextRequestId();

        // The width and height of 0 and the null bitmap config are handed to ImageRequest
        // unchanged, with no size limits applied here.
        enqueueRequest(url, new ImageRequest(url,
            new Response.Listener<Bitmap>() {
                public void onResponse(Bitmap response) {
                    if (loggingEnabled) {
                        Logger2.debug(getLogTag(), "GET (" + requestId + ") <-- <image data>");
                    }
                    c.onResponse(response);
                }
            }, 0, 0, null,
            new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    if (loggingEnabled) {
                        VolleyError described = describeError(error);
                        Logger2.debug(getLogTag(), "GET (" + requestId + ") <-- " + described.getMessage());
                    }
                    c.onFailure(error);
                }
            }) {

            public Map<String, String> getHeaders() throws AuthFailureError {
                return headersFor(urlPath, null);
            }
        }, tag, timeoutMs, retry);

    }

    /**
     * A failure is logged and then converted by errorToBundle.
     */
    public static CallbackI<JSONObject> toJsonCallback(final WJSONRequestListener callback, final int requestId) {
        return new CallbackI<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onComplete(requestId, true, response);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if (error != null) {
                    Logger2.error(getLogTag(), "RequestId " + requestId + " failed with error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Logger2.error(getLogTag(), " and network response code: " + error.networkResponse.statusCode);
                    }
                }

                if (callback != null) {
                    callback.onFailure(requestId, false, errorToBundle(error));
                }
            }
        };
    }

    /**
     * Synchronized so that concurrent callers never get the same id. The start logs read
     * requestCounter directly, not the returned id, so under concurrency a "-->" line can show a
     * different number from its matching "<--" line.
     */
    private static synchronized int nextRequestId() {
        return ++requestCounter;
    }

    /**
     * Retry count 0 means a single attempt with the given timeout. A timeout of zero or less falls
     * back to 25000 ms, and the long is narrowed to int.
     */
    private static RetryPolicy buildNoRetryPolicy(long timeoutMs) {
        if (timeoutMs <= 0) {
            timeoutMs = defaultTimeoutMs;
        }

        int timeout = (int)timeoutMs;

        // A backoff multiplier of 1 has no effect here because there are no retries.
        return new DefaultRetryPolicy(timeout, 0, 1);
    }

    /**
     * Builds and configures the request with retries but does not enqueue it; the caller must add
     * it to a queue. No request id is assigned and nothing is logged.
     */
    public static StringRequest getStringRequest(final String urlPath,
                                                 List<Pair<String, String>> paramList,
                                                 final CallbackI<String> callback) {
        final CallbackI c;
        if (callback == null) {
            c = new NoopCallback<>();
        } else {
            c = callback;
        }

        HashMap<String, String> params = buildUniqueParamMap(paramList);

        String url = buildUrl(urlPath, buildParams(urlPath, params));
        StringRequest stringRequest =  new StringRequest(
            Request.Method.GET, url,
            new Response.Listener<String>()  {
                public void onResponse(String response) {
                    c.onResponse(response);
                }
            },
            new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    c.onFailure(error);
                }
            })
        {
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headersFor(urlPath, null);
            }
        };
        stringRequest.setRetryPolicy(buildRetryPolicy(0));
        return stringRequest;
    }

    /**
     * Returns -1 when there is no error or no network response, for example on a timeout or a
     * connection failure.
     */
    public static int statusCodeOf(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            return error.networkResponse.statusCode;
        }
        return -1;
    }

    /**
     * Up to 3 retries after the first attempt, each with the same timeout, since the multiplier is
     * 1. The worst case is about 4 × 25000 ms with the default timeout.
     */
    private static RetryPolicy buildRetryPolicy(long timeoutMs) {
        if (timeoutMs <= 0) {
            timeoutMs = defaultTimeoutMs;
        }

        int timeout = (int)timeoutMs;

        return new DefaultRetryPolicy(timeout,3,1);
    }

    /**
     * A failure reaches the listener through onComplete with success=false and a null bundle, not
     * through a separate failure method.
     */
    public static CallbackI<String> toStringCallback(final WRequestListener callback, final int requestId) {
        return new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    Bundle b = new Bundle();
                    b.putString("response_body", response);
                    callback.onComplete(requestId, true, b);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if (error != null) {
                    Logger2.error(getLogTag(), "Error message: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Logger2.error(getLogTag(), " Network response code: " + error.networkResponse.statusCode);
                    }
                }

                if (callback != null) {
                    callback.onComplete(requestId, false, null);
                }
            }
        };
    }

    @VisibleForTesting
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Convenience method for enqueueing a request with logging
     * @param  url URL shown in the log
     * @param  request The request object to be enqueued
     * @param  tag Tag to be associated with this request (use for canceling); use null to avoid tagging to prevent unexpected cancels
     */
    public static <T> void enqueueDefault(String url, Request<T> request, Object tag) {
        enqueueRequest(url, request, tag, 0, true);
    }

    /**
     * Convenience method for enqueueing a request with logging
     * @param  url URL shown in the log
     * @param  request The request object to be enqueued
     * @param  tag Tag to be associated with this request (use for canceling); use null to avoid tagging to prevent unexpected cancels
     */
    public static <T> void enqueueRequest(String url, Request<T> request, Object tag, long timeoutMs, boolean retry) {
        if (loggingEnabled) {
            Logger2.debug(logTag, "GET (" + requestCounter + ") --> " + url);
        }
        if (retry) {
            request.setRetryPolicy(buildRetryPolicy(timeoutMs));
        } else {
            request.setRetryPolicy(buildNoRetryPolicy(timeoutMs));
        }
        // A null tag leaves the request untagged, so cancelRequests with a shared tag never
        // removes it.
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * When a network response body is present, returns a new error whose message is "status=<code>
     * <body>", built for logging only. The original error is still the one passed to the callback.
     */
    public static VolleyError describeError(VolleyError error) {
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return error;
        } else {
            // The response bytes are decoded with the platform default charset.
            return new VolleyError("status=" + error.networkResponse.statusCode + " " + new String(error.networkResponse.data));
        }
    }

    /**
    * POST data as raw string in body, in response string
    * @param  urlPath Path for the REST call, relative to host, must begin with '/'
    * @param  postParamList List of post parameters that will be URL encoded and sent in the body of the call
    */
    public static void postWithoutCallback(final String urlPath, List<Pair<String, String>> postParamList) {
        postWithParams(urlPath, null, postParamList, null);
    }

    /**
     * POST data as raw string in body, in response string
     * @param  urlPath Path for the REST call, relative to host, must begin with '/'
     * @param  headerList List of header fields, that will be used to construct the headers
     * @param  getParamList List of get parameters, that will be URL encoded and sent in the GET of the call
     * @param  postParamList List of post parameters that will be URL encoded and sent in the body of the call
     * @param  timeoutMs Timeout in milliseconds to use before giving up on the request
     * @param  callback Callback for response or error
     */
    public static void postWithHeaders(final String urlPath,
                                       List<Pair<String, String>> headerList,
                                       List<Pair<String, String>> getParamList,
                                       List<Pair<String, String>> postParamList,
                                       long timeoutMs,
                                       final CallbackI<String> callback) {
        postEncoded(urlPath, headerList, getParamList, postParamList, true, timeoutMs, callback);
    }

    public static void postEncoded(final String urlPath,
                                           List<Pair<String, String>> headerList,
                                           List<Pair<String, String>> getParamList,
                                           final List<Pair<String, String>> postParamList,
                                           boolean urlEncode,
                                           long timeoutMs,
                                           final CallbackI<String> callback) {
        // Unlike the GET paths, a missing callback here falls back to DefaultStringCallback rather
        // than a no-op.
        final CallbackI c;
        if (callback == null) {
            c = new DefaultStringCallback<>();
        } else {
            c = callback;
        }
        HashMap<String, String> get = buildUniqueParamMap(getParamList);
        String url = buildUrl(urlPath, buildParams(urlPath, get));
        final int requestId = nextRequestId();

        if (loggingEnabled) {
            Logger2.debug(logTag, "POST (" + requestCounter + ") --> " + url);
        }
        Request<String> postRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                public void onResponse(String response) {
                    if (loggingEnabled) {
                        Logger2.debug(getLogTag(), "POST (" + requestId + ") <-- " + response);
                    }
                    c.onResponse(response);
                }
            }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (loggingEnabled) {
                    VolleyError described = describeError(error);
                    Logger2.debug(getLogTag(), "POST (" + requestId + ") <-- " + described.getMessage());
                }
                c.onFailure(error);
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headersFor(urlPath, toParamMap(headerList));
            }

            public Map<String, String> getParams() throws AuthFailureError {
                return toParamMap(postParamList);
            }

            // With no post params, the body is null, so the POST is sent without a form body.
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = getParams();
                if (params != null && params.size() > 0) {
                    return encodeParams(params, getParamsEncoding(), urlEncode);
                }
                return null;
            }

        };
        // POSTs never retry, so a body is never sent twice because of a timeout.
        postRequest.setRetryPolicy(buildNoRetryPolicy(timeoutMs));
        requestQueue.add(postRequest);
    }

    /**
     * POST data as raw string in body, in response string
     * @param  urlPath Path for the REST call, relative to host, must begin with '/'
     * @param  getParamList List of get parameters, that will be URL encoded and sent in the GET of the call
     * @param  postParamList List of post parameters that will be URL encoded and sent in the body of the call
     * @param  callback Callback for response or error
     */
    public static void postWithParams(final String urlPath,
                                List<Pair<String, String>> getParamList,
                                List<Pair<String, String>> postParamList,
                                CallbackI<String> callback) {
        postWithHeaders(urlPath, null, getParamList, postParamList, 0, callback);
    }

    /**
     * Simple POST data as raw string in body, in response string
     * Returns the request to the caller without enqueueing it.
     * @param  urlPath Path for the REST call, relative to host, must begin with '/'
     * @param  headerList List of headers to be added and sent in the header of the call
     * @param  getParamList List of parameters that will be URL encoded and sent with the GET of the call
     * @param  postParamList List of parameters that will be URL encoded and sent in the body of the call
     * @param  urlEncode Whether to encode using URLEncode
     * @param  timeoutMs Timeout in ms
     * @param  callback Callback for response or error
     * @return Request
     */
    public static StringRequest buildPostRequest(final String urlPath,
                                       List<Pair<String, String>> headerList,
                                       List<Pair<String, String>> getParamList,
                                       final List<Pair<String, String>> postParamList,
                                       boolean urlEncode,
                                       long timeoutMs,
                                       final CallbackI<String> callback) {
        final CallbackI c;
        if (callback == null) {
            c = new DefaultStringCallback<>();
        } else {
            c = callback;
        }
        HashMap<String, String> get = buildUniqueParamMap(getParamList);
        String url = buildUrl(urlPath, buildParams(urlPath, get));

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        c.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                c.onFailure(error);
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headersFor(urlPath, toParamMap(headerList));
            }

            public Map<String, String> getParams() throws AuthFailureError {
                return toParamMap(postParamList);
            }

            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = getParams();
                if (params != null && params.size() > 0) {
                    return encodeParams(params, getParamsEncoding(), urlEncode);
                }
                return null;
            }
        };
        postRequest.setRetryPolicy(buildNoRetryPolicy(timeoutMs));
        return postRequest;
    }

    /**
     * POST data as JSON string in the body, in response string
     * @param  urlPath Path for the REST call, relative to host, must begin with '/'
     * @param  postParams List of parameters that will be URL encoded and sent with the GET of the call
     * @param  json JSON body string that will be sent
     * @param  callback Callback for response or error
     */
    public static void postJson(final String urlPath,
                           List<Pair<String, String>> postParams,
                           final String json,
                           CallbackI<String> callback) {
        postJsonRaw(urlPath, null, postParams, json, 0, callback);
    }

    /**
     * POST data as JSON string in the body, in response string
     * @param  urlPath Path for the REST call, relative to host, must begin with '/'
     * @param  headerList List of headers to be added and sent in the header of the call
     * @param  getParams List of parameters that will be URL encoded and sent with the GET of the call
     * @param  json String that will be sent as-is in the body of the request
     * @param  timeoutMs Timeout in ms
     * @param  callback Callback for response or error
     */
    public static void postJsonRaw(final String urlPath,
                                   List<Pair<String, String>> headerList,
                                   List<Pair<String, String>> getParams,
                                   final String json,
                                   long timeoutMs,
                                   CallbackI<String> callback) {
        final CallbackI c;
        if (callback == null) {
            c = new DefaultStringCallback<>();
        } else {
            c = callback;
        }
        HashMap<String, String> get = buildUniqueParamMap(getParams);
        String url = buildUrl(urlPath, buildParams(urlPath, get));
        final int requestId = nextRequestId();
        if (loggingEnabled) {
            Logger2.debug(logTag, "POST (" + requestCounter + ") --> " + url);
        }

        Request<String> postRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                public void onResponse(String response) {
                    if (loggingEnabled) {
                        Logger2.debug(getLogTag(), "POST (" + requestId + ") <-- " + response);
                    }
                    c.onResponse(response);
                }
            }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (loggingEnabled) {
                    VolleyError described = describeError(error);
                    Logger2.debug(getLogTag(), "POST (" + requestId + ") <-- " + described.getMessage());
                }
                c.onFailure(error);
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headersFor(urlPath, toParamMap(headerList));
            }

            // A non-null json string is sent using the platform default charset from getBytes(). A
            // null one falls back to StringRequest's own body.
            public byte[] getBody() throws AuthFailureError {
                if (json == null) {
                    return super.getBody();
                } else {
                    return json.getBytes();
                }
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        postRequest.setRetryPolicy(buildNoRetryPolicy(timeoutMs));
        requestQueue.add(postRequest);
    }

    /**
     * A null list gives a null map, which callers treat as "no params". An empty list gives an
     * empty map. On a duplicate name, the first value is kept and later ones are logged and
     * dropped.
     */
    private static HashMap<String, String> buildUniqueParamMap(List<Pair<String, String>> postParamList) {
        HashMap<String, String> postParams = null;
        if (postParamList != null) {
            postParams = new HashMap<>();
            for (Pair<String, String> p : postParamList) {
                // A null name is allowed once, since HashMap accepts null keys.
                if (postParams.containsKey(p.first)) {
                    Logger2.error(logTag, "Duplicate name: " + p.first + " in parameter list ignored");
                } else {
                    postParams.put(p.first, p.second);
                }
            }
        }
        return postParams;
    }

    static String getLogTag() {

        return logTag;
    }

    static byte[] encodeParams(Map params, String paramsEncoding, boolean encode) {
        return encodeBody(params, paramsEncoding, encode);
    }

    static HashMap headersFor(String urlPath, HashMap hashMap) {
        return buildHeaders(urlPath, hashMap);
    }

    static HashMap toParamMap(List postParamList) {
        return buildUniqueParamMap(postParamList);
    }

    /**
     * Logs a one-line summary of the error and prints its stack trace
     * @return status code or -1 if unavailable
     */
    public static int logError(VolleyError error, String url) {
        int status = RemoteApi.statusCodeOf(error);
        if (error != null) {
            Logger2.error(logTag, "VolleyError: " + error + " status=" + status + " on " + url);
            error.printStackTrace();
        }
        return status;
    }

    /**
     * @param  key As the header key
     * @param  value As the header value
     */
    public static void putGlobalHeader(String key, String value) {
        if (key != null && value != null) {
            globalHeaders.put(key, value);
        }
    }

    /**
     * @param  url As the specific url that should has these headers be added
     * @param  key As the header key
     * @param  value As the header value
     */
    public static void putHostHeader(String url, String key, String value) {
        // Host headers are matched by prefix in buildHeaders, so the url given here should be a
        // host prefix such as the API base URL.
        if (url != null && key != null && value != null) {
            // The get-then-put step is not atomic: two threads adding the first header for the
            // same url at the same time can each create a map, and one of the writes is lost.
            ConcurrentHashMap headers = hostHeaders.get(url);
            if (headers == null) {
                headers = new ConcurrentHashMap<String, String>();
                hostHeaders.put(url, headers);
            }
            headers.put(key, value);
        }
    }

    /**
     * @param  host As the specific url that should has these params be added
     * @param  name as the param name
     * @param  value as the param value
     */
    public static void putHostParam(String host, String name, String value) {
        if (host != null && name != null && value != null) {
            // Same non-atomic get-then-put as putHostHeader, so a first param added concurrently
            // for the same host can be lost.
            ConcurrentHashMap params = hostParams.get(host);
            if (params == null) {
                params = new ConcurrentHashMap<String, String>();
                hostParams.put(host, params);
            }
            params.put(name, value);
        }
    }

    /**
     * Add parameters about the device and locale/language
     * @param  params into which to add these params
     */
    public static void addDeviceParams(ConcurrentHashMap<String, String> params) {
        String locale = Locale.getDefault().toString().toLowerCase();
        // These Chinese locales are rewritten to script-qualified forms before normalisation. For
        // example, "zh_tw" becomes "zh_hant_tw" and "zh_cn" becomes "zh_hans_cn". Any other locale
        // passes through lowercased.
        if (locale.equals("zh_hk")) {
            locale = "zh_hant_hk";
        } else if (locale.equals("zh_tw")) {
            locale = "zh_hant_tw";
        } else if (locale.equals("zh_mo")) {
            locale = "zh_hant_mo";
        } else if (locale.equals("zh_cn")) {
            locale = "zh_hans_cn";
        } else if (locale.equals("zh_sg")) {
            locale = "zh_hans_sg";
        }

        String systemLanguage = WhisperHttpRequest.normalizeLocale(locale);

        String inputLanguage = null;
        // If reading the input language fails, the error is recorded and "unknown" is sent, so the
        // header set is still built.
        try {
            inputLanguage = WhisperHttpRequest.getInputLanguage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            inputLanguage = "unknown";
        }

        // Only the raw offset is used, so daylight saving is ignored. Integer division truncates
        // toward zero: +5:30 (19800000 ms) becomes "5", and -3:30 becomes "-3".
        int offsetMs = TimeZone.getDefault().getRawOffset();
        String timezone = "" + (offsetMs / 3600000);

        params.put("locale", locale);
        params.put("system_language", systemLanguage);
        params.put("input_language", inputLanguage);
        params.put("timezone", timezone);
    }

    /**
     * Start the queue execution.
     * Starts the request queue with authentication.
     */
    public static void startQueue() {
        requestQueue.start();
    }

    private static String buildUrl(String urlPath, HashMap<String, String> query) {
        String protocol = useHttps ? "https" : "http";

        Uri.Builder b = new Uri.Builder().scheme(protocol);
        if (urlPath != null && urlPath.startsWith("/")) {
            b.encodedAuthority(WhisperRemoteClient.API_BASE_URL);
        } else {
            // An address without scheme: its host (and port, if any) is the authority.
            String address = String.valueOf(urlPath);
            int slash = address.indexOf('/') < 0 ? address.length() : address.indexOf('/');
            b.encodedAuthority(address.substring(0, slash));
            urlPath = address.substring(slash);
        }
        b.path(urlPath);
        // Query order follows HashMap iteration order, so the parameter order in the URL is not
        // stable between builds of the same request.
        if (query != null) {
            for (String key : query.keySet()) {
                b.appendQueryParameter(key, query.get(key));
            }
        }
        return b.toString();
    }


    public static void cancelRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }

    public static void delete(final String urlPath,
                              final HashMap<String, String> getParams,
                              final CallbackI<String> callback) {
        final CallbackI c;
        if (callback == null) {
            c = new NoopCallback<>();
        } else {
            c = callback;
        }
        String url = buildUrl(urlPath, buildParams(urlPath, getParams));
        final int requestId = nextRequestId();
        if (loggingEnabled) {
            Logger2.debug(logTag, "DELETE (" + requestCounter + ") --> " + url);
        }

        Request<String> postRequest = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        if (loggingEnabled) {
                            Logger2.debug(getLogTag(), "DELETE (" + requestId + ") <-- " + response);
                        }
                        c.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (loggingEnabled) {
                    VolleyError described = describeError(error);
                    Logger2.debug(getLogTag(), "DELETE (" + requestId + ") <-- " + described.getMessage());
                }
                c.onFailure(error);
            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headersFor(urlPath, null);
            }
        };

        // This DELETE uses the retrying policy, unlike the POST paths, so a timed-out delete can
        // be sent up to four times.
        postRequest.setRetryPolicy(buildRetryPolicy(0));
        requestQueue.add(postRequest);
    }

    /**
     * Each pair is written as name=value followed by '&', so the body always ends with a trailing
     * '&'. For example, {a=1} becomes "a=1&".
     */
    private static byte[] encodeBody(Map<String, String> params, String paramsEncoding, boolean urlEncode) {
        StringBuilder encodedParams = new StringBuilder();
        String name;
        String value;
        try {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                name = entry.getKey();
                // With urlEncode false, names and values are copied raw, so any '&' or '=' in them
                // changes how the body splits into fields.
                if (urlEncode) {
                    name = URLEncoder.encode(entry.getKey(), paramsEncoding);
                }
                value = entry.getValue();
                if (urlEncode) {
                    // URLEncoder.encode throws a NullPointerException on a null value, and a null
                    // value is also rejected when urlEncode is false, because the builder appends
                    // "null".
                    value = URLEncoder.encode(entry.getValue(), paramsEncoding);
                }
                encodedParams.append(name);
                encodedParams.append('=');
                encodedParams.append(value);
                encodedParams.append('&');
            }
            // An unknown charset name becomes an unchecked RuntimeException, so the encoding error
            // reaches Volley rather than the caller.
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    private static HashMap<String, String> buildHeaders(String key, HashMap<String, String> prePopulated) {
        HashMap<String, String> params;

        if (prePopulated == null) {
            params = new HashMap<>();
        } else {
            // The caller's map is cloned, so it is never modified here.
            params = (HashMap<String, String>)prePopulated.clone();
        }

        // Header layering order: caller-supplied headers first, then global headers, then host
        // headers, then the preference-driven and "ah"/"is" values. A later layer overwrites an
        // earlier one on the same name, so a caller cannot override a global header such as
        // User-Agent.
        for (String globalKey : globalHeaders.keySet()) {
            params.put(globalKey, globalHeaders.get(globalKey));
        }

        // A path starting with '/' is relative to the API host, so the API base URL becomes the
        // key that host-header prefixes are matched against; any other value is treated as a full
        // host/path string and matched as given.
        if (key.startsWith("/")) {
            key = WhisperRemoteClient.API_BASE_URL;
        }

        // Every registered host whose key is a prefix of the target adds its headers, in map
        // iteration order. When two matching hosts set the same header name, which value ends up
        // in the map is not fixed.
        for (String headerKey : hostHeaders.keySet()) {
            if (key.startsWith(headerKey)) {
                ConcurrentHashMap<String, String> values = hostHeaders.get(headerKey);
                for (String paramKey : values.keySet()) {
                    params.put(paramKey, values.get(paramKey));
                }
            }
        }

        if (WhisperPreferences.isXtest()) {
            params.put("x-whisper-testyoself", WhisperPreferences.getXtestValue());
        }

        if (WhisperPreferences.getPuid() != null) {
            params.put("puid", WhisperPreferences.getPuid());
        }

        if (WhisperPreferences.isUrban()) {
            params.put("urban", "true");
        }

        // Always sends an "ah" header: a missing value goes out as the literal text "null", so the
        // server sees the header on every request.
        String ah = WhisperPreferences.getMuladorHeader();
        params.put("ah", (ah == null) ? "null" : ah);

        // Same rule as "ah": an absent installer package is sent as the string "null", not left
        // out.
        String is = Whisper.getInstallerPackage();
        params.put("is", (is == null) ? "null" : is);

        return params;
    }

    /**
     * Throws a NullPointerException when key is null, because startsWith is called on it without a
     * check; buildUrl tolerates a null path but this method does not.
     */
    private static HashMap<String, String> buildParams(String key, HashMap<String, String> prePopulated) {
        HashMap<String, String> params;

        if (prePopulated == null) {
            params = new HashMap<>();
        } else {
            params = (HashMap<String, String>)prePopulated.clone();
        }

        // Same prefix rule as buildHeaders: a relative path ('/'...) is matched against the API
        // base URL, which the static block seeds with a "locale" host param.
        if (key.startsWith("/")) {
            key = WhisperRemoteClient.API_BASE_URL;
        }

        // Host params are merged after the caller's query params and overwrite any with the same
        // name. For example, a caller's "locale=xx" on a '/' path is replaced by the device
        // locale.
        for (String hostKey : hostParams.keySet()) {
            if (key.startsWith(hostKey)) {
                ConcurrentHashMap<String, String> values = hostParams.get(hostKey);
                for (String paramKey : values.keySet()) {
                    params.put(paramKey, values.get(paramKey));
                }
            }
        }

        return params;
    }

    /**
     * A timeout or a connection error has no network response, so the code is -1 and no
     * "response" entry is added; toJsonCallback calls it on every failure.
     */
    public static Bundle errorToBundle(VolleyError e) {
        NetworkResponse response = e.networkResponse;
        Bundle b = new Bundle();
        b.putInt("code", statusCodeOf(e));
        b.putString("message", e.getMessage());
        if (response != null) {
            b.putString("response", response.toString());
        }
        return b;
    }

    public static void getWithHeadersDefaultTag(String urlPath,
                                                List<Pair<String, String>> headerList,
                                                List<Pair<String, String>> getParamList,
                                                CallbackI<String> callback) {
        // Tags the request with the application context, so cancelRequests(appContext) cancels
        // every request sent through this path together with others tagged the same way.
        getWithHeaders(urlPath, headerList, getParamList, callback, Whisper.getAppContext());
    }

    public static void getWithHeaders(final String urlPath,
                                   List<Pair<String, String>> headerList,
                                   List<Pair<String, String>> getParamList,
                                   final CallbackI<String> callback,
                                   Object tag) {
        final CallbackI c;
        if (callback == null) {
            c = new NoopCallback<>();
        } else {
            c = callback;
        }

        HashMap<String, String> params = buildUniqueParamMap(getParamList);
        String url = buildUrl(urlPath, buildParams(urlPath, params));
        final int requestId = nextRequestId();
        enqueueDefault(url, new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        if (loggingEnabled) {
                            Logger2.debug(getLogTag(), "GET (" + requestId + ") <-- " + response);
                        }
                        c.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        if (loggingEnabled) {
                            VolleyError described = describeError(error);
                            Logger2.debug(getLogTag(), "GET (" + requestId + ") <-- " + described.getMessage());
                        }
                        c.onFailure(error);
                    }
                }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headersFor(urlPath, toParamMap(headerList));
            }
        }, tag);
    }

    public static void getWithParams(final String urlPath,
                                List<Pair<String, String>> paramList,
                                final CallbackI<String> callback) {
        getWithParamsAndTag(urlPath, paramList, callback, Whisper.getAppContext());
    }

    public static void getWithParamsAndTag(final String urlPath,
                                           List<Pair<String, String>> paramList,
                                           final CallbackI<String> callback, Object tag) {
        getWithHeaders(urlPath, null, paramList, callback, tag);
    }

    public static void get(final String urlPath,
                                final CallbackI<String> callback) {
        // Sends an empty list rather than null, so the parameter map is empty, not null.
        getWithParams(urlPath, new ArrayList<Pair<String, String>>(), callback);
    }

    /**
     * Headers are read with get(name), so for a repeated header only one value appears. The POST
     * body is written out only when its length is known.
     */
    public static String toCurl(okhttp3.Request req) throws AuthFailureError, IOException {
        StringBuffer buf = new StringBuffer();
        boolean isPost = "POST".equalsIgnoreCase(req.method());
        boolean isDelete = "DELETE".equalsIgnoreCase(req.method());
        buf.append("curl \"" + req.url().toString() + "\"");

        if (isPost) {
            buf.append(" -X POST");
        } else if (isDelete) {
            buf.append(" -X DELETE");
        } else {
            buf.append(" -X GET");
        }

        Headers headers = req.headers();
        if (headers != null) {
            Set<String> keys = headers.names();
            for (String key : keys){
                String value = headers.get(key);
                buf.append(" -H \"" + key + ": " + value + "\"");
            }
        }

        if (isPost) {
            RequestBody body = req.body();
            // A negative content length means the length is unknown, so the body is not read and
            // no -d flag is added.
            if (body.contentLength() < 0) {
                // Body length unknown, hence not logged
            } else {
                Buffer buffy = new Buffer();
                body.writeTo(buffy);
                // The body is wrapped in single quotes without escaping, so a body that contains a
                // quote breaks the command.
                buf.append(" -d '" + buffy.readByteString().utf8() + "'");
            }
        }

        return buf.toString();
    }

    /**
     * The URL is added unquoted, so a '&' in the query string splits the command in a shell.
     */
    static String toCurlGet(String url, HashMap<String, String> headers) {
        StringBuffer buf = new StringBuffer();
        buf.append("curl " + url);

        String reqMethod = "GET";
        buf.append(" -X " + reqMethod);

        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                buf.append(" -H \"" + key + ": " + value + "\"");
            }
        }

        return buf.toString();
    }

    static String toCurlPost(String url, HashMap<String, String> headers, HashMap<String, String> params) {
        StringBuffer buf = new StringBuffer();
        buf.append("curl " + url);

        buf.append(" -X POST");

        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                buf.append(" -H \"" + key + ": " + value + "\"");
            }
        }

        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Each param becomes its own unquoted, unencoded -d flag, and their order follows
                // map iteration.
                buf.append(" -d " + key + "=" + value);
            }
        }

        return buf.toString();
    }


    /**
     * Returns null for any type other than JSONObject or String.
     */
    private static CallbackI callbackFor(Class type) {
        if (type == JSONObject.class) {
            return new JsonCallback();
        } else if (type == String.class) {
            return new NoopCallback<>();
        }

        return null;
    }

}

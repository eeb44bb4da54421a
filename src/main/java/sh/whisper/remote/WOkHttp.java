/*
 * Builds, configures and queues HTTP requests through one Volley RequestQueue, created at class
 * load on an OkHttpStack over the shared OkHttpClient. Each request method turns name/value lists
 * into maps. It merges per-base default query parameters into the url through mergeDefaultParams
 * and buildUrl, and attaches headers that buildHeaders assembles from caller headers, global
 * defaults, per-base extras and preference values. Responses and errors go to a CallbackI, with
 * optional trace logging keyed by an id from nextRequestId. The static default maps are shared
 * across threads and filled by the static initialiser and the addExtra methods, so a query default
 * only applies to requests whose url is built after it is registered.
 */
package sh.whisper.remote;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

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
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import okio.Buffer;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.data.WPrefs;
import sh.whisper.util.Logger2;

/**
 * Collects all the calls we make with volley, standardizing the request and response
 * callbacks.
 */
public class WOkHttp {

    /**
     * Clones the given HashMap of params, then adds default headers
     * to all Whisper requests.
     */
    private static HashMap<String, String> buildHeaders(String url, HashMap<String, String> headerParams) {
        // Merging follows a fixed precedence: caller headers, then defaultHeaders, then per-base
        // extraHeaders, then the preference-driven headers and ah/is. Each later put overwrites a
        // same-named earlier entry, so a caller cannot override, for example, User-Agent. The
        // caller's map is cloned, not changed, and each call returns a fresh map.
        HashMap<String, String> res = null;
        if (headerParams == null) {
            res = new HashMap<>();
        } else {
            res = (HashMap<String, String>) headerParams.clone();
        }
        for (String p : defaultHeaders.keySet()) {
            res.put(p, defaultHeaders.get(p));
        }

        // If caller passes in a path instead of a full URL (starts with "/"),
        // then force the base to W_BASE
        if (url.startsWith("/")) {
            // A relative path is matched against bases as if it were W_BASE, so headers registered
            // for W_BASE apply to a call like "/v1/items"; only the local copy of url changes.
            url = WRemote.W_BASE;
        }
        // Matching is by plain string prefix, and every matching base contributes. If two
        // registered bases both prefix the url, the one iterated later wins on shared names, and
        // ConcurrentHashMap iteration order is unspecified.
        for (String base : extraHeaders.keySet()) {
            if (url.startsWith(base)) {
                ConcurrentHashMap<String, String> defaultParamsForBase = extraHeaders.get(base);
                for (String p : defaultParamsForBase.keySet()) {
                    res.put(p, (String) defaultParamsForBase.get(p));
                }
            }
        }
        // The test header is sent only while the preference is on, with the value stored in
        // preferences.
        if (WPrefs.xtest()) {
            res.put("x-whisper-testyoself", WPrefs.xtestValue());
        }
        // If puid used for auth, add it to the headers
        if (WPrefs.puid() != null) {
            res.put("puid", WPrefs.puid());
        }
        if (WPrefs.isUrban()) {
            res.put("urban", "true");
        }

        String ah = WPrefs.getEmulatorHeader(); //Emulator header
        // Both ah and is are always sent; an absent value goes out as the literal string "null"
        // rather than being left off.
        res.put("ah", (ah != null ? ah : "null"));

        String is = Whisper.getInstallerPackage();  //Install source
        res.put("is", (is != null ? is : "null"));

        return res;
    }

    /**
     * Adds parameters to default set
     *
     * @param n
     *            the name of the parameter to add
     * @param v
     *            the value of the parameter
     */
    public static void addExtraParameter(String baseUrl, String n, String v) {
        // ConcurrentHashMap rejects null keys and values, hence the silent return on any null
        // argument.
        if (baseUrl == null || n == null || v == null) {
            return;
        }
        // Parameters are grouped by base URL. mergeDefaultParams later adds every group whose base
        // is a prefix of the request url, so a value added here reaches each request builder in
        // this class that targets that base.
        ConcurrentHashMap<String, String> defaultParamsBase = defaultParams.get(baseUrl);
        if (defaultParamsBase == null) {
            defaultParamsBase = new ConcurrentHashMap<String, String>();
            defaultParams.put(baseUrl, defaultParamsBase);
        }
        // Adding an existing name again replaces its value.
        defaultParamsBase.put(n, v);
    }

    /**
     * Adds locale information to extra headers
     * @param headers
     */
    public static void addLocaleHeaders(ConcurrentHashMap<String, String> headers) {
        // Locale.toString gives language_COUNTRY, for example zh_TW, which is lowercased to zh_tw
        // and rewritten to zh_hant_tw. Only these five Chinese regions get a script tag; any other
        // locale, such as en_us, passes through unchanged.
        String systemLocale = Locale.getDefault().toString().toLowerCase();
        if (systemLocale.equals("zh_hk")) {
            systemLocale = "zh_hant_hk";
        } else if (systemLocale.equals("zh_tw")) {
            systemLocale = "zh_hant_tw";
        } else if (systemLocale.equals("zh_mo")) {
            systemLocale = "zh_hant_mo";
        } else if (systemLocale.equals("zh_cn")) {
            systemLocale = "zh_hans_cn";
        } else if (systemLocale.equals("zh_sg")) {
            systemLocale = "zh_hans_sg";
        }
        // The language is derived from the possibly rewritten string, not from the Locale object
        // itself.
        String systemLanguage = WRequest.getLanguageFromLocaleString(systemLocale);

        String inputLanguage = "unknown";
        try {
            // Any failure keeps "unknown" and is reported to Crashlytics, so this step cannot
            // abort header setup during class initialisation.
            inputLanguage = WRequest.getLastUsedInputLanguage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The raw offset ignores daylight saving, and integer division truncates toward zero.
        // UTC+5:30 (19800000 ms) gives "5", and UTC-3:30 gives "-3".
        String timeZoneOffset = "" + (TimeZone.getDefault().getRawOffset() / 3600000);

        // Values are written into the map passed in. The static initialiser passes defaultHeaders,
        // so these headers are fixed at class load and later locale or time zone changes are seen
        // only if this is called again.
        headers.put("locale", systemLocale);
        headers.put("system_language", systemLanguage);
        headers.put("input_language", inputLanguage);
        headers.put("timezone", timeZoneOffset);
    }

    /**
     * Adds a header for every request, whatever the base. buildHeaders applies it after the
     * caller's headers, so it replaces a caller header of the same name.
     */
    public static void addExtraHeader(String property, String value) {
        if (property == null || value == null) { //can't store null
            return;
        }
        defaultHeaders.put(property, value);
    }

    /**
     * Per-base variant: the header is sent only when the request url, or W_BASE for a relative
     * path, starts with baseUrl. It is applied after defaultHeaders, so it wins over a global
     * header of the same name.
     */
    public static void addExtraHeader(String baseUrl, String property, String value) {
        if (baseUrl == null || property == null || value == null) {
            return;
        }
        ConcurrentHashMap<String, String> defaultHeadersBase = extraHeaders.get(baseUrl);
        if (defaultHeadersBase == null) {
            defaultHeadersBase = new ConcurrentHashMap<>();
            extraHeaders.put(baseUrl, defaultHeadersBase);
        }
        defaultHeadersBase.put(property, value);
    }


    /**
     * Cancels queued or in-flight requests whose tag equals tag. Only get and getImage go through
     * issueRequest, which sets the tag; requests queued by postWithJSON, delete and post carry no
     * tag and are not reached.
     */
    public static void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * Returns the HTTP status, or -1 when e is null or carries no response. Logging happens only
     * for a non-null error.
     */
    public static int LogVolleyError(VolleyError e, String endpoint) {
        int status = WOkHttp.getResponseCode(e);
        if (e != null) {
            Logger2.e(logTag, "VolleyError: " + e + " status=" + status + " on " + endpoint);
            e.printStackTrace();
        }
        return status;
    }

    /**
     * A zero or negative timeout means the 25000 ms default. Zero retries means Volley makes a
     * single attempt.
     */
    private static RetryPolicy retryPolicyWithoutRetries(long requestTimeout) {
        if (requestTimeout <= 0) {
            requestTimeout = defaultTimeoutMs;
        }
        return new DefaultRetryPolicy((int) requestTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * With maxRetries at 3, Volley may send the request up to four times. With backoff multiplier
     * 1, each retry doubles the timeout: 25000, 50000, 100000, then 200000 ms.
     */
    private static RetryPolicy retryPolicyWithRetries(long requestTimeout) {
        if (requestTimeout <= 0) {
            requestTimeout = defaultTimeoutMs;
        }
        return new DefaultRetryPolicy((int) requestTimeout, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    // Returns a default callback for the given response type
    private static CallbackI defaultCallbackFor(Class clazz) {
        // Only JSONObject and String have defaults; any other class yields null.
        if (clazz == JSONObject.class) {
            return new JsonCallback();
        } else if (clazz == String.class) {
            return new DefaultStringCallback();
        }
        return null;
    }

    /**
     * Synchronized on the class so concurrent callers get distinct ids. Pre-increment makes the
     * first id 1.
     */
    private static synchronized int nextRequestId() {
        return ++requestCounter;
    }

    private static HashMap<String, String> toParamMap(List<NameValuePair> params) {
        HashMap<String, String> paramMap = null;
        // A null list stays null rather than becoming empty. buildHeaders and mergeDefaultParams
        // then start from an empty map, and post's getBody treats null as no body. On a repeated
        // name the first value is kept: [a=1, a=2] gives {a=1}.
        if (params != null) {
            paramMap = new HashMap<String, String>();
            for (NameValuePair p : params) {
                if (paramMap.containsKey(p.getName())) {
                    Logger2.e(logTag, "Duplicate name: " + p.getName() + " in parameter list ignored");
                } else {
                    paramMap.put(p.getName(), p.getValue());
                }
            }
        }
        return paramMap;
    }

    /**
     * Adapts a WRequestListener to CallbackI. Success passes the body under "response_body" with
     * true. Failure only logs and reports false with null args, so the listener gets no error
     * details.
     */
    public static CallbackI<String> getStringListenerCallback(final WRequestListener requestListener, final int requestId) {
        return new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                if (requestListener != null) {
                    Bundle args = new Bundle();
                    args.putString("response_body", response);
                    requestListener.onComplete(requestId, true, args);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if (error != null) {
                    Logger2.e(logTag, "Error message: " + error.getMessage());
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger2.e(logTag, " Network response code: " + networkResponse.statusCode);
                    }
                }
                if (requestListener != null) {
                    requestListener.onComplete(requestId, false, null);
                }
            }
        };
    }

    /**
     * JSON variant: success passes the parsed object with true, while failure goes to onFailure
     * with a bundle from generateErrorBundle instead of onComplete.
     */
    public static CallbackI<JSONObject> getJSONListenerCallback(final WJSONRequestListener jsonListener, final int requestId) {
        return new CallbackI<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (jsonListener != null) {
                    jsonListener.onComplete(requestId, true, response);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if (error != null) {
                    Logger2.e(logTag, "RequestId " + requestId + " failed with error: " + error.getMessage());
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Logger2.e(logTag, " and network response code: " + networkResponse.statusCode);
                    }
                }

                if (jsonListener != null) {
                    jsonListener.onFailure(requestId, false, generateErrorBundle(error));
                }
            }
        };
    }

    public static int getResponseCode(VolleyError volleyError) {
        // -1 means no HTTP response arrived, as with a timeout or a connection failure, as opposed
        // to an HTTP error status.
        return volleyError != null && volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : -1;
    }

    public static <T> void issueRequest(String url, Request<T> request, Object tag) {
        // Defaults to timeout 0, which becomes 25000 ms, with retries on.
        issueRequest(url, request, tag, 0, true);
    }

    public static <T> void issueRequest(String url, Request<T> request, Object tag, long requestTimeout, boolean withRetries) {
        // Logs the counter's current value, not an id passed in.
        if (traceCalls){
            Logger2.d(logTag, "GET (" + requestCounter + ") --> " + url);
        }

        // Each call replaces any retry policy already set on request.
        if(withRetries) {
            request.setRetryPolicy(retryPolicyWithRetries(requestTimeout));
        } else {
            request.setRetryPolicy(retryPolicyWithoutRetries(requestTimeout));
        }

        // Without a tag, the request cannot be cancelled through cancelAll.
        if (tag != null) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    public static void authAndStartNetworkThreadPool() {
        // Volley.newRequestQueue already starts the queue at class load. RequestQueue.start stops
        // any running dispatchers before starting new ones.
        requestQueue.start();
    }

    @VisibleForTesting
    public static RequestQueue getmRequestQueue() {
        return requestQueue;
    }

    /**
     * Caller params are cloned and then overwritten by the defaults of every matching base, so a
     * default wins over a caller param of the same name. For example, calling "/x" with locale=fr
     * still sends the locale registered for W_BASE.
     */
    private static HashMap<String, String> mergeDefaultParams(String url, HashMap<String, String> params) {
        HashMap<String, String> res;
        if (params == null) {
            res = new HashMap<>();
        } else {
            res = (HashMap<String, String>) params.clone();
        }
        // If caller passes in a path instead of a full URL (starts with "/"),
        // then force the base to W_BASE
        if (url.startsWith("/")) {
            url = WRemote.W_BASE;
        }
        for (String base : defaultParams.keySet()) {
            if (url.startsWith(base)) {
                ConcurrentHashMap<String, String> defaultParamsForBase = defaultParams.get(base);
                for (String p : defaultParamsForBase.keySet()) {
                    res.put(p, (String) defaultParamsForBase.get(p));
                }
            }
        }
        return res;
    }

    private static String buildUrl(String url, HashMap<String, String> params) {
        // A null url falls through to the else branch and becomes the host "null".
        String scheme = useHttps ? "https" : "http";
        Uri.Builder builder = new Uri.Builder().scheme(scheme);
        // If caller passes in a path instead of a full URL (starts with "/"),
        // then force the base to W_BASE
        if (url != null && url.startsWith("/")) {
            builder.encodedAuthority(WRemote.W_BASE);
        } else {
            // A full address, less any leading scheme: its host (and port, if any) is the authority.
            String address = String.valueOf(url);
            int schemeEnd = address.indexOf("://");
            if (schemeEnd >= 0 && address.indexOf('/') == schemeEnd + 1) {
                address = address.substring(schemeEnd + 3);
            }
            int slash = address.indexOf('/') < 0 ? address.length() : address.indexOf('/');
            builder.encodedAuthority(address.substring(0, slash));
            url = address.substring(slash);
        }
        builder.path(url);

        // Uri.Builder encodes each name and value, so {q:"a b"} adds ?q=a%20b. Parameter order
        // follows HashMap iteration and is not stable.
        if (params != null) {
            for (String n : params.keySet()) {
                builder.appendQueryParameter(n, params.get(n));
            }
        }

        return builder.toString();
    }

    /**
     * Each pair is followed by '&', so the body ends with one: {a:"x y"} with encodeURL gives
     * "a=x+y&", since URLEncoder writes spaces as '+'. Without encodeURL, keys and values are
     * copied raw. Pair order follows the map's iteration.
     */
    private static byte[] encodeBody(Map<String, String> params, String encoding, boolean encodeURL) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(encodeURL ?
                        URLEncoder.encode(entry.getKey(), encoding) : entry.getKey());
                encodedParams.append('=');
                encodedParams.append(encodeURL
                        ? URLEncoder.encode(entry.getValue(), encoding) : entry.getValue());
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown encoding name surfaces as an unchecked RuntimeException, which the
            // callers do not catch.
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
    }

    /**
     * Builds a curl GET command with the given headers for debugging and/or reuse
     */
    static String buildCurlGet(String url, HashMap<String, String> extraParams) {
        StringBuffer curl = new StringBuffer();

        // The url is appended unquoted, and each header becomes a double-quoted -H argument in
        // HashMap order.
        curl.append("curl " + url);
        curl.append(" -X GET");
        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                curl.append(" -H \"" + key + ": " + extraParams.get(key) + "\"");
            }
        }
        return curl.toString();
    }

    /**
     * Builds a valid and executable curl command for debugging and/or reuse
     */
    static String buildCurlPost(String url, HashMap<String, String> extraParams,
                                HashMap<String, String> params) {
        StringBuffer curl = new StringBuffer();

        curl.append("curl " + url);
        curl.append(" -X POST");
        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                curl.append(" -H \"" + key + ": " + extraParams.get(key) + "\"");
            }
        }
        if (params != null) {
            for (String key : params.keySet()) {
                // Each pair becomes an unquoted -d argument. curl joins repeated -d values with
                // '&' and sends them form-encoded.
                curl.append(" -d " + key +"="+ params.get(key));
            }
        }

        return curl.toString();
    }

    /**
     * The last id handed out, 0 before any request. It is incremented only inside nextRequestId,
     * and the trace logs read it.
     */
    private static int requestCounter;

    // Whether URLs are built with https
    public static boolean useHttps = true;

    // Time in ms used for default network timeout
    private static final long defaultTimeoutMs = 25 * 1000;

    // Number of retries used by the retrying policy
    private static final int maxRetries = 3;

    // Instantiate the WOkHttp with the Volley RequestQueue to handles HTTP requests
    public static OkHttpClient sOkHttpClient = new OkHttpClient();
    /**
     * Stack built on the shared sOkHttpClient, and the only stack given to requestQueue.
     */
    private static OkHttpStack httpStack = new OkHttpStack(sOkHttpClient);
    /**
     * Created during class initialisation, so Whisper.getAppContext() must be available before
     * WOkHttp is first touched.
     */
    private static RequestQueue requestQueue = Volley.newRequestQueue(Whisper.getAppContext(), httpStack);

    /**
     * Base URL to query parameters. mergeDefaultParams adds every group whose base prefixes the
     * url. Filled by the static initialiser and addExtraParameter.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String,String>> defaultParams = new ConcurrentHashMap<String, ConcurrentHashMap<String,String>>();
    /**
     * Base URL to headers that buildHeaders adds for a matching url, after defaultHeaders. Filled
     * by the three-argument addExtraHeader.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String,String>> extraHeaders = new ConcurrentHashMap<String, ConcurrentHashMap<String,String>>();
    /**
     * Headers for every request, before per-base ones. Filled by the static initialiser and the
     * two-argument addExtraHeader.
     */
    private static ConcurrentHashMap<String, String> defaultHeaders = new ConcurrentHashMap<>();
    public static boolean savePlayback = true;
    public static boolean traceCalls = true; //Turn on network call logging
    private static String logTag = "WOkHttp";

    static {
        // Runs once at class load, after the field initialisers above, because static initialisers
        // run in textual order; defaultHeaders must already exist here.
        defaultHeaders.put("User-Agent", WRequest.userAgent());
        defaultHeaders.put("Version", "android_" + Whisper.versionName);
        WOkHttp.addLocaleHeaders(defaultHeaders);

        ConcurrentHashMap<String, String> defaultParamsn = new ConcurrentHashMap<String, String>();
        // The query locale is the raw lowercased locale, so for Taiwan the query carries zh_tw
        // while the locale header carries zh_hant_tw.
        defaultParamsn.put("locale", Locale.getDefault().toString().toLowerCase());
        defaultParams.put(WRemote.W_BASE, defaultParamsn);
    }

    /**
     * An empty list and null give the same url here, since mergeDefaultParams accepts both.
     */
    public static void get(String url, CallbackI<String> callback) {
        get(url, new ArrayList<NameValuePair>(), callback);
    }

    /**
     * Tags the request with the application context, so cancelAll(Whisper.getAppContext()) cancels
     * it.
     */
    public static void get(String url, List<NameValuePair> params,
                           CallbackI<String> callback) {
        get(url, params, callback, Whisper.getAppContext());
    }

    /**
     * No extra headers beyond the defaults.
     */
    public static void get(String url, List<NameValuePair> params,
                           CallbackI<String> callback, Object tag) {
        get(url, null, params, callback, tag);
    }

    public static void get(String url, List<NameValuePair> extraParams, List<NameValuePair> params,
                           CallbackI<String> callback) {
        get(url, extraParams, params, callback, Whisper.getAppContext());
    }

    public static void get(String url, List<NameValuePair> extraParams, List<NameValuePair> params,
                           CallbackI<String> callback, Object tag) {
        // A missing callback falls back to DefaultStringCallback, so the listeners below never
        // call through null.
        if (callback == null) {
            callback = new DefaultStringCallback();
        }
        final CallbackI<String> stringListener = callback;

        // Query params are merged with base defaults and fixed into the url now, whereas headers
        // are rebuilt from extraParams inside getHeaders.
        String requestUrl = buildUrl(url, mergeDefaultParams(url, WOkHttp.toParamMap(params)));
        final int requestId = nextRequestId();

        StringRequest request = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (traceCalls) { Logger2.d(logTag, "GET (" + requestId + ") <-- " + response); }
                        stringListener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (traceCalls) {
                    // Only the log uses the parsed error. The callback gets the original e, so
                    // callers still see networkResponse.
                    VolleyError parsedError = parseNetworkError(e); //certain responses throw out data from server for errors
                    Logger2.d(logTag, "GET (" + requestId + ") <-- " + parsedError.getMessage());
                }
                stringListener.onFailure(e);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // url here is the caller's original path or address, not requestUrl, so a relative
                // path matches the W_BASE headers.
                return buildHeaders(url, WOkHttp.toParamMap(extraParams));
            }
        };
        // Going through issueRequest gives the request the tag, the 25000 ms default timeout and
        // retries.
        WOkHttp.issueRequest(requestUrl, request, tag);
    }

    public static void postWithJSON(String url,
                                    List<NameValuePair> extraParams,
                                    List<NameValuePair> params,
                                    String bodyJSON,
                                    long requestTimeout,
                                    final CallbackI<String> callback) {

        // A missing callback becomes a NoopCallback, so the result is dropped silently.
        CallbackI<String> stringCallback = callback == null ? new NoopCallback<String>() : callback;

        String requestUrl = buildUrl(url, mergeDefaultParams(url, WOkHttp.toParamMap(params)));
        final int requestId = nextRequestId();
        if (traceCalls) {Logger2.d(logTag, "POST (" + WOkHttp.requestCounter + ") --> " + requestUrl);}

        Request stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (WOkHttp.traceCalls) { Logger2.d(logTag, "POST (" + requestId + ") <-- " + response); }
                        stringCallback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (WOkHttp.traceCalls) {
                    VolleyError parsedError = WOkHttp.parseNetworkError(e); //certain responses throw out data from server for errors
                    Logger2.d(logTag, "POST (" + requestId + ") <-- " + parsedError.getMessage());
                }
                stringCallback.onFailure(e);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return buildHeaders(url, WOkHttp.toParamMap(extraParams));
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Without JSON, the StringRequest default body is used. With JSON, getBytes() uses
                // the platform default charset, which is UTF-8 on Android.
                if(bodyJSON == null) {
                    return super.getBody();
                } else {
                    return bodyJSON.getBytes();
                }
            }

            @Override
            public String getBodyContentType() {
                // The JSON body is labelled application/json with no charset parameter.
                return "application/json";
            }
        };

        // No retries, so Volley makes one attempt, and a timeout of 0 means 25000 ms. The request
        // goes straight to the queue untagged, so cancelAll cannot reach it.
        stringRequest.setRetryPolicy(WOkHttp.retryPolicyWithoutRetries(requestTimeout));
        requestQueue.add(stringRequest);
    }

    public static void postWithJSON(String requestUrl, List<NameValuePair> params, String bodyJSON, CallbackI<String> callback) {
        // Default timeout and no extra headers.
        postWithJSON(requestUrl, null, params, bodyJSON, 0L, callback);
    }

    /**
     * Unlike the other builders, params is already a map and is used directly as the query.
     */
    public static void delete(String url, HashMap<String, String> params, CallbackI<String> callback) {
        if (callback == null) {
            callback = new DefaultStringCallback();
        }
        final CallbackI<String> stringListener = callback;

        String requestUrl = buildUrl(url, mergeDefaultParams(url, params));
        final int requestId = nextRequestId();
        if (traceCalls) { Logger2.d(logTag, "DELETE (" + requestCounter + ") --> " + requestUrl); }

        StringRequest request = new StringRequest(Request.Method.DELETE, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (traceCalls) { Logger2.d(logTag, "DELETE (" + requestId + ") <-- " + response); }
                        stringListener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (traceCalls) {
                    VolleyError parsedError = parseNetworkError(e); //certain responses throw out data from server for errors
                    Logger2.d(logTag, "DELETE (" + requestId + ") <-- " + parsedError.getMessage());
                }
                stringListener.onFailure(e);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return buildHeaders(url, null); //no extra header params
            }
        };
        // Retries with the default 25000 ms timeout; the request is untagged, so cancelAll does
        // not reach it.
        request.setRetryPolicy(retryPolicyWithRetries(0));
        requestQueue.add(request);
    }

    public static void post(String url, List<NameValuePair> params) {
        // No callback, so a NoopCallback absorbs the result. params are passed as body parameters,
        // not query parameters, so only base defaults reach the url.
        post(url, null, params, null);
    }

    public static void post(String url, List<NameValuePair> queryParams,
                            List<NameValuePair> bodyParams, CallbackI<String> stringCallback) {
        // No header params, and timeout 0, which means 25000 ms.
        post(url, null, queryParams, bodyParams, 0, stringCallback);
    }

    public static void post(String url, List<NameValuePair> headerParams,
                            List<NameValuePair> queryParams, List<NameValuePair> bodyParams,
                            long timeout, CallbackI<String> stringCallback) {
        // The body is URL-encoded in this overload.
        post(url, headerParams, queryParams, bodyParams, true, timeout, stringCallback);
    }


    /**
     * Performs a post request given a URL, Query Parameters, Headers and Body Parameters
     *
     * @param url           - The endpoint url
     * @param headerParams  - Name/value pairs mapping to POST header parameters
     * @param queryParams   - Name/value pairs mapping to URL query parameters
     * @param bodyParams    - Name/value pairs mapping to body post parameters
     * @param urlEncode     - Should the params be URL encoded?  Only applies to body parameters.
     * @param timeoutMs     - Specify the timeout for the request in milliseconds
     * @param stringCallback- Callback
     */
    public static void post(String url, List<NameValuePair> headerParams, List<NameValuePair> queryParams,
                            List<NameValuePair> bodyParams, boolean urlEncode, long timeoutMs,
                            CallbackI<String> stringCallback) {

        final CallbackI<String> callback = stringCallback == null ? new NoopCallback<String>() : stringCallback;

        String requestUrl = buildUrl(url, mergeDefaultParams(url, WOkHttp.toParamMap(queryParams)));
        final int requestId = nextRequestId();
        // Logs the shared counter, while the response and error logs below use the captured
        // requestId.
        if (traceCalls) {Logger2.d(logTag, "POST (" + WOkHttp.requestCounter + ") --> " + requestUrl);}

        Request stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (WOkHttp.traceCalls) { Logger2.d(logTag, "POST (" + requestId + ") <-- " + response); }
                        callback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (WOkHttp.traceCalls) {
                    VolleyError parsedError = WOkHttp.parseNetworkError(e); //certain responses throw out data from server for errors
                    Logger2.d(logTag, "POST (" + requestId + ") <-- " + parsedError.getMessage());
                }
                callback.onFailure(e);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return buildHeaders(url, WOkHttp.toParamMap(headerParams));
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Form parameters are built fresh from bodyParams on each call.
                return WOkHttp.toParamMap(bodyParams);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Overriding getBody lets urlEncode control encoding, and null or empty bodyParams
                // sends no body. The content type stays Volley's form type with the params
                // encoding.
                Map<String, String> params = getParams();
                if (params != null && params.size() > 0) {
                    return encodeBody(params, getParamsEncoding(), urlEncode);
                }
                return null; //body is null
            }
        };
        // No retries, so Volley makes one attempt, and the request is queued without a tag.
        stringRequest.setRetryPolicy(WOkHttp.retryPolicyWithoutRetries(timeoutMs));
        requestQueue.add(stringRequest);
    }

    /**
     * Builds a post request like {@link #post} without adding it to the queue.
     */
    public static StringRequest postRequest(final String url, List<NameValuePair> headerParams, List<NameValuePair> queryParams,
                                            List<NameValuePair> bodyParams, boolean urlEncode, long timeoutMs,
                                            CallbackI<String> stringCallback) {

        // Mirrors post but assigns no id, skips trace logging and does not enqueue. The caller
        // must add the returned request to a queue and may replace its retry policy first.
        final CallbackI<String> callback = stringCallback == null ? new NoopCallback<String>() : stringCallback;

        String requestUrl = buildUrl(url, mergeDefaultParams(url, WOkHttp.toParamMap(queryParams)));

        StringRequest postRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                callback.onFailure(e);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return buildHeaders(url, WOkHttp.toParamMap(headerParams));
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                return WOkHttp.toParamMap(bodyParams);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                Map<String, String> params = getParams();
                if (params != null && params.size() > 0) {
                    return encodeBody(params, getParamsEncoding(), urlEncode);
                }
                return null; //body is null
            }
        };
        // No retries; timeout 0 means 25000 ms.
        postRequest.setRetryPolicy(WOkHttp.retryPolicyWithoutRetries(timeoutMs));
        return postRequest;
    }

    public static void getImage(String requestUrl, HashMap<String, String> params,
                                final CallbackI<Bitmap> imageListener, Object tag) {
        // Default timeout and retries on.
        getImage(requestUrl, params, imageListener, tag, 0, true);
    }

    /**
     * Perform a GET request for an image against a URL with query parameters.
     *
     * @param requestUrl    The endpoint: Full URL (https://api.example/v1/items) or path (/v1/items)
     * @param params        A HashMap of the query params
     * @param imageListener The callback on response and failure
     * @param tag           The activity or application context for the call.  Used for cancelAll
     * @param timeoutMS     The timeout in MS.  Set to 0 for the default timeout
     * @param useRetries    Whether the request is retried
     */
    public static void getImage(String requestUrl, HashMap<String, String> params, CallbackI<Bitmap> imageListener, Object tag, long timeoutMS, boolean useRetries) {

        if (imageListener == null) {
            imageListener = new DefaultStringCallback();
        }
        final CallbackI<Bitmap> imageCallback = imageListener;

        // params is used directly as the query map, after the base defaults are merged in.
        String requestString = buildUrl(requestUrl, mergeDefaultParams(requestUrl, params));
        final int requestId = nextRequestId();

        // A maximum width and height of 0 keep the decoded image at full size, and a null decode
        // config leaves Volley's default.
        ImageRequest imageRequest = new ImageRequest(requestString,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (traceCalls) { Logger2.d(logTag, "GET (" + requestId + ") <-- <image data>"); }
                        imageCallback.onResponse(response);
                    }
                }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (traceCalls) {
                    VolleyError parsedError = parseNetworkError(e);
                    Logger2.d(logTag, "GET (" + requestId + ") <-- " + parsedError.getMessage());
                }
                imageCallback.onFailure(e);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No caller headers here, only the default, per-base and preference-driven ones.
                return buildHeaders(requestUrl, null);
            }
        };

        // Unlike get, the timeout and retry choice come from the caller.
        issueRequest(requestString, imageRequest, tag, timeoutMS, useRetries);
    }

    public static Bundle generateErrorBundle(VolleyError volleyError) {
        // "code" and "response" appear only when a response arrived, while "message" is always put
        // and may be null. A 404, for example, gives code 404.
        NetworkResponse networkResponse = volleyError.networkResponse;

        Bundle undeservedErrorBundle = new Bundle();
        if (networkResponse != null) {
            undeservedErrorBundle.putInt("code", networkResponse.statusCode);
        }
        undeservedErrorBundle.putString("message", volleyError.getMessage());
        if (networkResponse != null) {
            undeservedErrorBundle.putString("response", networkResponse.toString());
        }

        return undeservedErrorBundle;
    }

    public static StringRequest getRequest(final String url, List<NameValuePair> params, CallbackI<String> stringCallback) {
        // Built like get but neither enqueued nor tagged, and retries with the default timeout are
        // already set. Headers carry no caller extras.
        final CallbackI<String> callback = stringCallback == null ? new DefaultStringCallback() : stringCallback;

        String requestUrl = buildUrl(url, mergeDefaultParams(url, WOkHttp.toParamMap(params)));

        StringRequest getRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        callback.onResponse(stringResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onFailure(volleyError);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return WOkHttp.buildHeaders(url, null);
            }
        };
        getRequest.setRetryPolicy(retryPolicyWithRetries(0));

        return getRequest;
    }

    /**
     * Parses network errors that might cause data to be sent back with an error, which volley
     * ignores.
     *
     * @param error - The volley error
     * @return - The new volley error, which may have the original error if data wasn't found
     */
    public static VolleyError parseNetworkError(VolleyError error) {
        // Without this, the error body would not appear in getMessage. Status 400 with body
        // {"e":1} becomes a new VolleyError whose message is status=400 {"e":1}, with the body
        // decoded in the platform charset. The new error has no networkResponse, so callers pass
        // the original to their callbacks.
        VolleyError result = error;
        if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
            String errStr = "status=" + error.networkResponse.statusCode + " " + new String(error.networkResponse.data);
            result = new VolleyError(errStr);
        }
        return result;
    }

    public static String getCurlCommand(okhttp3.Request okHttpRequest) throws AuthFailureError, IOException {
        StringBuffer curl = new StringBuffer();

        // Any method other than POST and DELETE, PUT for example, is written as -X GET.
        boolean post = "POST".equalsIgnoreCase(okHttpRequest.method());
        boolean delete = "DELETE".equalsIgnoreCase(okHttpRequest.method());


        // URL
        curl.append("curl \"" + okHttpRequest.url().toString() + "\"");
        curl.append(post ? " -X POST" : delete ? " -X DELETE" : " -X GET");

        // Add specified headers
        Headers headers = okHttpRequest.headers();
        // names() is a set and get returns the last value for a name, so a repeated header appears
        // once with its last value.
        if (headers != null) {
            for(String headerName : headers.names()) {
                curl.append(" -H \"" + headerName + ": " + headers.get(headerName) + "\"");
            }
        }

        if (post) {
            RequestBody requestBody = okHttpRequest.body();
            // A length of -1 marks an unknown length, and then the body is left out. writeTo only
            // copies the body into a local buffer.
            if (requestBody.contentLength() >= 0) {
                Buffer bodyBuffer = new Buffer();
                requestBody.writeTo(bodyBuffer);

                // The body is read as UTF-8 and wrapped in single quotes.
                curl.append(" -d '" + bodyBuffer.readByteString().utf8() + "'");
            }
        }

        return curl.toString();
    }
}

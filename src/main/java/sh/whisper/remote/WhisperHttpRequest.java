/*
 * Sends HTTPS requests with HttpsURLConnection and retries them with backoff. The URL is the host
 * plus the query params for POST, or the body for other requests. connectWithRetry opens a
 * connection wrapped by Firebase Performance for each attempt. configureConnection then sets the
 * auth, test, version and user-agent headers, writes the body for POST and connects.
 * isAcceptedCode and isRetryable decide from the response code whether to stop, wait or give up.
 * Static helpers build the locale and timezone parameters and send error events to analytics.
 */
package sh.whisper.remote;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Pair;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * Class capable of performing HTTP requests.
 */
public class WhisperHttpRequest {
    private static final String TAG = "WRequest";

    /**
     * Counts attempts, including those that end in an IOException.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * The delay only doubles on 429, and this caps it.
     */
    private static final long MAX_BACKOFF_SECONDS = 16;
    /**
     * Compared against the sum of the base delays; the random jitter is not counted.
     */
    private static final long MAX_TOTAL_WAIT_SECONDS = 120;
    private static final String KEY_UID = "uid";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_INPUT_LANGUAGE = "input_language";
    private static final String KEY_SYSTEM_LANGUAGE = "system_language";
    private static final String KEY_TIMEZONE = "timezone";
    private static ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * body becomes the query string of a non-POST request, or the payload of a POST.
     */
    String body, host, method, authToken, queryParams;
    WRequestListener listener;
    /**
     * isPost wins over method: configureConnection sets POST after any custom method.
     */
    boolean isPost, reuseConnection = false, sendJson = false;
    private boolean followRedirects = true;
    /**
     * 403 is counted as accepted in isAcceptedCode, so it is returned to the caller instead of
     * being retried.
     */
    private final int successCode = 200, unauthorizedCode = 403;


    public WhisperHttpRequest(String host, String body) {
        this.host = host;
        this.body = body;
    }

    public WhisperHttpRequest(String host, String body, boolean reuse) {
        this(host, body);
        reuseConnection = reuse;
    }

    public WhisperHttpRequest(String host, String body, boolean isPost, String query) {
        this(host, body);
        this.isPost = isPost;
        queryParams = query;
    }

    public WhisperHttpRequest(String host, String body, boolean isPost, String query, boolean reuse) {
        this(host, body, isPost, query);
        reuseConnection = reuse;
    }

    /**
     * Start constructor for requests that send JSON data in body
     */
    public WhisperHttpRequest(String host, String body, boolean isPost, boolean sendJson, boolean reuse) {
        this(host, body);
        this.isPost = isPost;
        this.sendJson = sendJson;
        this.reuseConnection = reuse;
    }

    /**
     * Start constructor for requests that send JSON data in body
     *
     * @param host   url host path, e.g. /user/new
     * @param body   json
     * @param method http method, e.g. POST
     */
    public WhisperHttpRequest(String host, String body, String method, boolean sendJson, boolean reuse) {
        this(host, body);
        // Only the exact string "POST" sets isPost. Any other method, such as "PUT", is set on the
        // connection, but its body is not written and instead goes into the URL.
        if ("POST".equals(method)) {
            isPost = true;
        }
        this.method = method;
        this.sendJson = sendJson;
        this.reuseConnection = reuse;
    }

    public WhisperHttpRequest(String host, String body, boolean isPost, String query, boolean reuse, String auth) {
        this(host, body, isPost, query, reuse);
        this.authToken = auth;
    }

    /**
     * Drops the last part of a locale made of two or three underscore-separated parts
     */
    public static String normalizeLocale(String locale) {
        // Examples: "en_us" becomes "en", "zh_hant_tw" becomes "zh_hant", and "en" or a four-part
        // value stays unchanged.
        String[] l = locale.split("_");
        if (l.length == 2) {
            locale = l[0];
        } else if (l.length == 3) {
            locale = l[0] + "_" + l[1];
        }
        return locale;
    }

    /**
     * Returns the normalized locale of the last used input method, or "unknown"
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    public static String getInputLanguage() {
        InputMethodManager im = (InputMethodManager) Whisper.getAppContext().getSystemService("input_method");
        InputMethodSubtype subtype = im.getLastInputMethodSubtype();
        // With no subtype the result is "unknown"; otherwise a subtype locale of "en_US" is
        // lowercased to "en_us" and normalized to "en".
        String inputLanguage = subtype == null ? "unknown" : normalizeLocale(subtype.getLocale().toLowerCase());

        return inputLanguage;
    }

    /**
     * Builds the locale, language and timezone parameters. If a JSON object is given, they are added
     * to it together with the uid and the object is returned as a string; otherwise they are
     * returned as a query string.
     */
    @SuppressLint("DefaultLocale")
    public static String buildRequestParams(JSONObject message) {
        // Lowercased so the zh cases below match. Adding the script part makes normalizeLocale
        // keep "zh_hant" or "zh_hans" rather than only "zh".
        String locale = Locale.getDefault().toString().toLowerCase();

        // Correct zh locale
        switch (locale) {
            case "zh_hk":
                locale = "zh_hant_hk";
                break;
            case "zh_tw":
                locale = "zh_hant_tw";
                break;
            case "zh_mo":
                locale = "zh_hant_mo";
                break;
            case "zh_cn":
                locale = "zh_hans_cn";
                break;
            case "zh_sg":
                locale = "zh_hans_sg";
                break;
            default:
                break;
        }

        // For example, "zh_hant_tw" gives "zh_hant" and "fr_fr" gives "fr".
        String normalizedLocale = normalizeLocale(locale);

        String inputLanguage;
        try {
            // Any failure here is recorded and "unknown" is sent in its place.
            inputLanguage = getInputLanguage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            inputLanguage = "unknown";
        }

        String body = "";

        // Whole hours from the raw offset, so daylight saving is ignored and integer division
        // truncates: UTC+5:30 gives 5 and UTC-3:30 gives -3.
        String timezone = "" + (TimeZone.getDefault().getRawOffset() / 3600000);

        // The given object is changed in place, and only this path adds the uid. If a put fails,
        // the body stays "".
        if (message != null) {
            try {
                message.put(KEY_UID, Whisper.getCurrentUid());
                message.put(KEY_LOCALE, locale);
                message.put(KEY_SYSTEM_LANGUAGE, normalizedLocale);
                message.put(KEY_INPUT_LANGUAGE, inputLanguage);
                message.put(KEY_TIMEZONE, timezone);

                body = message.toString();
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Logger2.error("WRequest.ConstructHeader", e.toString());
            }
        } else {
            body = WUtil.buildQueryString(KEY_LOCALE, locale, KEY_SYSTEM_LANGUAGE, normalizedLocale, KEY_INPUT_LANGUAGE, inputLanguage, KEY_TIMEZONE, timezone);
        }

        return body;
    }

    /**
     * Tracks a request error event with its endpoint and status code
     *
     * @param prefix The error type (e.g. "Messaging Error")
     */
    public static void trackRequestError(String prefix, String path, int code) {
        WhisperAnalytics.trackEvent2(prefix, new Pair<>("Endpoint", path), new Pair<>("Status Code", String.valueOf(code)));
    }


    public static void trackMessagingError(String path, int code) {
        trackRequestError("Messaging Error", path, code);
    }


    /**
     * Delays the current backoff thread
     *
     * @return new delay
     */
    private long backoffDelay(long delay_s, int responseCode) {

        // 1 - Math.random() lies in (0, 1], so the jitter is 0 to 1000 ms. With delay_s = 1 the
        // thread sleeps between 1000 and 2000 ms.
        long random = (long) (1000 * (1 - Math.random())),
                delay_ms = (1000 * delay_s) + random;

        Thread backoffThread = Thread.currentThread();
        try {
            // An interrupt ends the wait early; it is recorded and the retry goes on.
            backoffThread.sleep(delay_ms);
        } catch (InterruptedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Only 429 doubles the delay, giving 1, 2, 4, 8, 16, 16 s. Any other retryable code keeps
        // the same delay.
        if (responseCode == 429) {
            String path = getUrl();
            FirebaseCrashlytics.getInstance().log(TAG + ": got response code 429: " + path);
            delay_s = Math.min(delay_s * 2, MAX_BACKOFF_SECONDS);
        }

        return delay_s;
    }

    private void configureConnection(final HttpsURLConnection conn, long timeout) throws IOException, MalformedURLException, ProtocolException, UnsupportedEncodingException {
        // A timeout of 0 means no timeout for HttpURLConnection, which is what openConnection
        // passes.
        conn.setConnectTimeout((int) timeout);
        conn.setReadTimeout((int) timeout);

        if (authToken != null) {
            // The token goes after "Basic " as given, so the caller supplies it already encoded.
            String credentials = "Basic " + authToken;
            conn.setRequestProperty("Authorization", credentials);
        }

        if (WhisperPreferences.isXtest()) {
            String xtest = WhisperPreferences.getXtestValue();
            conn.setRequestProperty("x-whisper-testyoself", xtest);
        }

        if (sendJson) {
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        }

        conn.setRequestProperty("Version", "android_" + Whisper.versionName);

        conn.setRequestProperty("User-Agent", getUserAgent());
        if (followRedirects == true) {
            conn.setInstanceFollowRedirects(true);
        }

        if (method != null && !method.isEmpty()) {
            conn.setRequestMethod(method);
            Logger2.debug(TAG, "Set request method to: " + method);
        }
        if (isPost) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The connection is opened before the output stream is taken. Both branches write the
            // body as UTF-8; JSON differs only by the Content-Type header set above.
            conn.connect();

            if (sendJson) {
                BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
                out.write(body.getBytes("UTF-8"));
                out.flush();
                out.close();
            } else {
                OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(body.getBytes("UTF-8"));

                os.flush();
                os.close();
            }
        } else {
            // Without a body, the parameters travel in the URL built by getUrl.
            conn.connect();
        }
    }

    public static String getUserAgent() {
        // Parts are joined with no separators, for example "WhisperV" + versionName + "Android" +
        // the OS release.
        return "WhisperV" + Whisper.versionName + "Android" + Build.VERSION.RELEASE;
    }

    public HttpURLConnection openConnection() throws IOException {
        // No timeout, and the connection stays open on success so the caller can read the
        // response.
        return connectWithRetry(0, false);
    }


    public HttpURLConnection openConnectionWithTimeout(long timeout) throws IOException {
        return connectWithRetry(timeout, false);
    }

    /**
     * Tries up to MAX_RETRIES times. When every attempt fails, the last connection is returned
     * already disconnected; when the last attempt throws, its IOException is rethrown.
     */
    public HttpURLConnection connectWithRetry(long timeout, boolean disconnectAfter) throws IOException {
        // The URL is built once, and every attempt uses it.
        URL url = new URL(getUrl());
        HttpsURLConnection conn = null;
        boolean success = false;
        int tryCount = 0, responseCode;
        long backoffDelay_s = 1;
        long totalWaitTime_s = 0;

        while (!success && (tryCount < MAX_RETRIES)) {
            try {
                // Each attempt opens a new connection; a failed one is disconnected before the
                // next.
                conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                configureConnection(conn, timeout);
                responseCode = conn.getResponseCode();
                success = isAcceptedCode(responseCode);
                Logger2.verbose(TAG, "Response code: " + getUrl() + " : " + responseCode);

                // A successful connection stays open unless disconnectAfter is set, so the caller
                // is expected to read it and disconnect.
                if (!success || disconnectAfter) {
                    conn.disconnect();
                }

                if (!success) {
                    boolean retryable = isRetryable(responseCode);
                    // With repeated 429s the base delays are 1, 2 and 4 s, and the total rises by
                    // each one. A 500 keeps waiting 1 s each time.
                    boolean canRetry = retryable && (totalWaitTime_s < MAX_TOTAL_WAIT_SECONDS);

                    if (canRetry) {
                        totalWaitTime_s += backoffDelay_s;
                        backoffDelay_s = backoffDelay(backoffDelay_s, responseCode);
                    } else {
                        // force stop retrying to fail fast
                        tryCount = MAX_RETRIES;
                    }
                }

                tryCount++;
            } catch (IOException ex) {
                String message = ex.getMessage();
                // This message ends the loop without rethrowing, so the caller gets the connection
                // as it stands.
                if (message != null && "No authentication challenges found".equals(message)) {
                    // Don't retry
                    tryCount = MAX_RETRIES;
                } else {
                    Logger2.error(TAG, "HttpURLConnection.connect() IOException: " + ex);
                    FirebaseCrashlytics.getInstance().recordException(ex);

                    // An IOException counts as a try, and the one from the last try is rethrown.
                    if (tryCount >= MAX_RETRIES - 1) {
                        // The rethrow happens only when tryCount is 2 (the third try). Earlier
                        // IOExceptions go straight to the next attempt with no backoff.
                        throw ex;
                    }
                }
                tryCount++;
            }
        }

        return (HttpURLConnection) conn;
    }

    public boolean isRetryable(int responseCode) {
        // Every other code is retried, for example 401, 404, 500 or 503; 400 fails at once.
        return responseCode != HttpURLConnection.HTTP_OK
                && responseCode != HttpURLConnection.HTTP_BAD_REQUEST;
    }


    /**
     * Method to derive a request url
     *
     * @return The Url String
     */
    public String getUrl() {
        String path = "https://" + host
                + (isPost ? (queryParams != null ? "?" + queryParams : "") : (body != null ? "?" + body : ""));
        return path;
    }

    public boolean isAcceptedCode(int responseCode) {
        // Accepts 200 to 299 plus 403. For example, 204 is accepted and 302 is not.
        return (responseCode < HttpURLConnection.HTTP_MULT_CHOICE && responseCode >= HttpURLConnection.HTTP_OK) || (responseCode == unauthorizedCode);
    }

}

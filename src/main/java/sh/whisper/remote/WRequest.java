/*
 * Builds and sends HTTPS requests to a host, retrying failed attempts with a growing wait, and
 * supplies helpers that add locale, language, timezone and user id fields to a request body or
 * query string. Callers pick the HTTP method, body format and optional Basic auth token through
 * the constructors, then call connect, which builds the URL with url(), opens an instrumented
 * connection, applies headers and writes any body in configureConnection, and loops on the
 * response code. The static helpers do not touch instance state and can be used on their own.
 */
package sh.whisper.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.data.WPrefs;
import sh.whisper.tracking.Analytics;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * WRequest is our generic class that wraps a serialized query string.
 */
public class WRequest {
    private static final String TAG = "WRequest";

    /**
     * Counts every attempt, the first one included, so a request is sent at most three times.
     */
    private static final int MAX_RETRIES = 3;
    private static final long MAX_BACKOFF_SECONDS = 16;
    private static final long MAX_TOTAL_RETRY_SECONDS = 120;
    private static final String UID_KEY = "uid";
    private static final String LOCALE_KEY = "locale";
    private static final String INPUT_LANGUAGE_KEY = "input_language";
    private static final String SYSTEM_LANGUAGE_KEY = "system_language";
    private static final String TIMEZONE_KEY = "timezone";

    /**
     * Stored with the request; no shown method reads it.
     */
    WRequestListener listener;              // Listener
    String host;                            // Server
    String payload;                         // Request payload
    String authToken;
    String queryString;

    /**
     * When true, payload is written as the body and queryString goes in the URL; when false,
     * payload itself becomes the query string.
     */
    boolean usePost;                        // http GET is default
    boolean suppressErrors = false;
    private boolean followRedirects = true;
    boolean jsonBody = false;
    String method;
    private final int SUCCESS_CODE = HttpURLConnection.HTTP_OK;
    private final int FORBIDDEN_CODE = HttpURLConnection.HTTP_FORBIDDEN;

    private static ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Sleeps for backoff seconds plus a jitter above 0 and up to 1000 ms, then returns the backoff
     * to use next time. Only a 429 response doubles it, capped at 16, so a backoff of 4 becomes 8
     * while a 503 leaves it at 4. An interrupt cuts the sleep short and is only logged, so the
     * retry goes ahead.
     */
    private long waitBeforeRetry(long backoff, int responseCode) {
        // Add random jitter to the backoff.
        long jitterInMillis = (long) (1000 * (1d - Math.random()));
        long sleepTimeInMillis = (backoff * 1000) + jitterInMillis;

        // Wait for a backoff period before retrying the request.
        Thread.currentThread();
        try {
            Thread.sleep(sleepTimeInMillis);
        } catch (InterruptedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (responseCode == 429) {
            FirebaseCrashlytics.getInstance().log(TAG + ": got response code 429: " + url());
            // Double the backoff, capped at MAX_BACKOFF_SECONDS.
            backoff = Math.min(2 * backoff, MAX_BACKOFF_SECONDS);
        }
        return backoff;
    }

    private void configureConnection(HttpsURLConnection conn, long timeout)
            throws IOException,
            MalformedURLException,
            ProtocolException,
            UnsupportedEncodingException {

        // The same value limits both connecting and reading; connect() passes 0, which
        // HttpURLConnection treats as no time limit.
        int timeoutInt = (int) timeout;
        conn.setConnectTimeout(timeoutInt);
        conn.setReadTimeout(timeoutInt);

        if (authToken != null)
            conn.setRequestProperty("Authorization", "Basic " + authToken);

        // send header
        if (WPrefs.xtest()) {
            conn.setRequestProperty("x-whisper-testyoself", WPrefs.xtestValue());
        }

        if (jsonBody) {
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        }

        conn.setRequestProperty("Version", "android_" + Whisper.versionName);
        conn.setRequestProperty("User-Agent", userAgent());

        if (this.followRedirects) {
            conn.setInstanceFollowRedirects(true);
        }

        // A custom method such as PUT or DELETE is set here, but when usePost is true the POST
        // call below replaces it, and only the POST branch writes a body.
        if (this.method != null && !this.method.isEmpty()) {
            conn.setRequestMethod(this.method);
            Logger2.v(TAG, "Set request method to: " + this.method);
        }

        if (usePost) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The connection is opened before the output stream is taken; payload must be non-null
            // here or the write fails.
            conn.connect();
            if (jsonBody) {
                BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
                out.write(this.payload.getBytes("UTF-8"));
                out.flush();
                out.close();
            } else {
                OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(payload.getBytes("UTF-8"));
                os.flush();
                os.close();
            }
        } else {
            conn.connect();
        }
    }

    /**
     * Drops the last underscore-separated part when there are two or three parts: "en_us" gives
     * "en", "zh_hant_tw" gives "zh_hant". A string with no underscore, or with four or more parts,
     * is returned unchanged.
     */
    public static String getLanguageFromLocaleString(String currentLang) {
        String[] sp = currentLang.split("_");
        if (sp.length == 2) {
            return sp[0];
        } else if (sp.length == 3) {
            return sp[0] + "_" + sp[1];
        } else {
            return currentLang;
        }
    }

    @SuppressLint({"NewApi", "DefaultLocale"})
    public static String getLastUsedInputLanguage() {
        // Returns "unknown" when the input method manager reports no last subtype; a subtype
        // locale such as "fr_CA" is lowercased to "fr_ca" and then reduced to "fr".
        InputMethodManager imm = (InputMethodManager) Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype ims = imm.getLastInputMethodSubtype();
        String inputLanguage = "unknown";
        if (ims != null) {
            String lastInputLanguage = ims.getLocale().toLowerCase();
            inputLanguage = getLanguageFromLocaleString(lastInputLanguage);
        }
        return inputLanguage;
    }

    @SuppressLint("DefaultLocale")
    public static String putAdditionalParams(JSONObject json) {
        String nrryString = "";
        // Chinese region locales are rewritten with a script part so that the language helper
        // below keeps the script: "zh_tw" becomes "zh_hant_tw" and then "zh_hant".
        String locale = Locale.getDefault().toString().toLowerCase();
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

        String systemLanguage = getLanguageFromLocaleString(locale);

        String inputLanguage = "unknown";
        try {
            // Any failure while reading the input method is logged and the value stays "unknown",
            // so request building goes on.
            inputLanguage = getLastUsedInputLanguage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Raw offset in whole hours, cut toward zero and without daylight saving: minus five hours
        // gives "-5", plus five and a half gives "5".
        String tz = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000) + "";

        // With a JSON object the fields, uid included, are added to the caller's object in place
        // and its text is returned; a JSONException makes the result "". Without one, a query
        // string with no uid is built instead.
        if (json != null) {
            try {
                json.put(UID_KEY, Whisper.getCurrentUid());
                json.put(LOCALE_KEY, locale);
                json.put(SYSTEM_LANGUAGE_KEY, systemLanguage);
                json.put(INPUT_LANGUAGE_KEY, inputLanguage);
                json.put(TIMEZONE_KEY, tz);
                nrryString = json.toString();
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Logger2.e("WRequest.ConstructHeader", e.toString());
            }
        } else {
            nrryString = WUtil.buildQueryString(LOCALE_KEY, locale, SYSTEM_LANGUAGE_KEY, systemLanguage,
                    INPUT_LANGUAGE_KEY, inputLanguage, TIMEZONE_KEY, tz);
        }

        return nrryString;
    }

    /**
     * Reports a failed call to analytics under the given event name, with the endpoint and status
     * code as properties.
     */
    public static void sendError(String error, String endpoint, int code) {
        Analytics.trackEvent(error,
                new BasicNameValuePair("Endpoint", endpoint),
                new BasicNameValuePair("Status Code", String.valueOf(code)));
    }

    public static void sendMessagingError(String endpoint, int code) {
        sendError("Messaging Error", endpoint, code);
    }

    public HttpURLConnection connect() throws IOException {
        return connect(0);
    }

    public static String userAgent() {
        return "WhisperV" + Whisper.versionName + "Android" + Build.VERSION.RELEASE;
    }

    public String url() {
        String queryString = "";
        if (this.usePost) {
            if (this.queryString != null) queryString = "?" + this.queryString;
        } else {
            if (payload != null) queryString = "?" + payload;
        }
        return "https://" + this.host + queryString;
    }

    public HttpURLConnection connect(long timeout) throws IOException {
        return connect(timeout, false);
    }

    /**
     * Sends the request to host using timeout.  timeout is in ms and is used for both connecting
     * and reading the response.  Returns the connection.
     */
    public HttpURLConnection connect(long timeout, boolean disconnectOnSuccess) throws IOException {

        // The URL is built once, so every retry goes to the same address.
        URL url = new URL(this.url());

        long totalWaitSeconds = 0;
        HttpsURLConnection conn = null;
        long currentBackoffSeconds = 1;
        int currentTries = 0;

        boolean requestSuccessful = false;
        // Stays 200 until a response arrives.
        int responseCode = SUCCESS_CODE;
        while (!requestSuccessful && (currentTries < MAX_RETRIES)) {
            try {
                // A new connection is opened on each attempt, since a used one is disconnected
                // before any retry.
                conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                configureConnection(conn, timeout);
                responseCode = conn.getResponseCode();
                requestSuccessful = wasHttpSuccessfull(responseCode);
                Logger2.d(TAG, "Response code: " + this.url() + " : " + responseCode);

                // On success the open connection goes back to the caller, who must read and close
                // it; with disconnectOnSuccess it is closed here and the loop ends after the
                // counter step.
                if (requestSuccessful && !disconnectOnSuccess) {
                    return conn;
                }

                // Every failed response is closed before its wait, so it is not kept open while
                // sleeping.
                conn.disconnect();
                boolean retry = isHttpRetryable(responseCode);

                if (!requestSuccessful) {
                    // Repeated 429 answers trace as: attempt one sleeps about 1 s, total 1,
                    // backoff 2; attempt two sleeps about 2 s, total 3, backoff 4; attempt three
                    // sleeps about 4 s, total 7, and the loop then ends.
                    if (retry && (totalWaitSeconds < MAX_TOTAL_RETRY_SECONDS)) {
                        totalWaitSeconds += currentBackoffSeconds;
                        currentBackoffSeconds = waitBeforeRetry(currentBackoffSeconds, responseCode);
                    } else {
                        // Set to the limit so that the increment below ends the loop; the closed
                        // connection from this attempt is what gets returned.
                        currentTries = MAX_RETRIES; // Stop retrying
                    }
                }
                currentTries++;
            } catch (IOException e) {
                String msg = e.getMessage();
                // This message stops retrying without rethrowing, so the method returns the last
                // connection it opened.
                if (msg != null && "No authentication challenges found".equals(msg)) {
                    currentTries = MAX_RETRIES;
                } else {
                    Logger2.e(TAG, "HttpURLConnection.connect() IOException: " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // An IOException counts as a try, and the one from the last try is rethrown
                    // here.
                    if (currentTries < MAX_RETRIES - 1) {
                        // No wait happens before retrying after an IOException, unlike after a bad
                        // response code.
                        currentTries++;
                    } else {
                        throw e;
                    }
                }
            }
        }
        // Reached after retries run out or stop early; the connection may be disconnected, and the
        // caller must check its response code itself.
        return conn;
    }

    public boolean isHttpRetryable(int result) {
        // Any code except 200 and 400 counts as retryable, 404 and 500 included; 200 never gets
        // here because it counts as success.
        return result != HttpURLConnection.HTTP_OK && result != HttpURLConnection.HTTP_BAD_REQUEST;
    }

    public boolean wasHttpSuccessfull(int responseCode) {
        // A 403 counts as success, like any 2xx, so it is neither retried nor closed before being
        // returned.
        return (responseCode < 300 && responseCode >= 200) || responseCode == FORBIDDEN_CODE;
    }

    public WRequest(String host, String payload) {
        this.host = host;
        this.payload = payload;
    }

    public WRequest(String host, String payload, boolean suppressErrors) {
        this(host, payload);
        this.suppressErrors = suppressErrors;
    }

    /**
     * This is the constructor method for GET and POST requests with query strings.
     *
     * @param host Host to use.
     * @param payload Request payload
     * @param usePost POST request if true, GET if false
     * @param queryString Parameters
     */
    public WRequest(String host, String payload, boolean usePost, String queryString) {
        this(host, payload);
        this.usePost = usePost;
        this.queryString = queryString;
    }

    public WRequest(String host, String payload, boolean usePost, String queryString,
                    boolean suppressErrors) {
        this(host, payload, usePost, queryString);
        this.suppressErrors = suppressErrors;
    }

    /**
     * This is the constructor method for GET and POST REQUESTS that may include a JSON payload
     *
     * @param host Host
     * @param payload Request payload
     * @param usePost Is this http POST?
     * @param jsonBody json payload?
     * @param suppressErrors Should errors be suppressed?
     */
    public WRequest(String host, String payload, boolean usePost, boolean jsonBody, boolean suppressErrors) {
        this(host, payload);
        this.usePost = usePost;
        this.jsonBody = jsonBody;
        this.suppressErrors = suppressErrors;
    }

    /**
     * This method lets us specify a method, including things like PUT or DELETE
     *
     * @param host Host
     * @param payload Request payload
     * @param method HTTP method
     * @param jsonBody json payload?
     * @param suppressErrors Should errors be suppressed?
     */
    public WRequest(String host, String payload, String method, boolean jsonBody, boolean suppressErrors) {
        this(host, payload);
        // Only "POST" turns on the body-writing branch; for any other method the payload is sent
        // in the URL as a query string.
        if ("POST".equals(method)) {
            this.usePost = true;
        }
        this.method = method;
        this.jsonBody = jsonBody;
        this.suppressErrors = suppressErrors;
    }

    /**
     * This is the constructor method for requests with query strings that send a token as the Basic auth header
     *
     * @param host Host
     * @param payload Request payload
     * @param usePost Is this http POST?
     * @param queryString Parameters
     * @param suppressErrors Should errors be suppressed?
     * @param authToken Token for the Authorization header
     */
    public WRequest(String host, String payload, boolean usePost, String queryString, boolean suppressErrors, String authToken) {
        this(host, payload, usePost, queryString, suppressErrors);
        this.authToken = authToken;
    }

}

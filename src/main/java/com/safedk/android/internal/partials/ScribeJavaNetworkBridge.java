package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f_2;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class ScribeJavaNetworkBridge {

    /**
     * A failed getInputStream is logged and rethrown to the caller.
     */
    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("ScribeJavaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/ScribeJavaNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        InputStream result = null;
        String urlAddress = targetInstance.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + urlAddress);
        // Headers are read before the body is opened; if reading them throws, the exception
        // propagates without the exception log below.
        Map<String, List<String>> headers = targetInstance.getHeaderFields();
        InputStream original = null;
        try {
            original = targetInstance.getInputStream();
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + e.getMessage(), e);
            // Precise rethrow keeps this legal for a caught Throwable, since the try body can only
            // throw IOException or unchecked exceptions.
            throw e;
        }

        // The caller receives CreativeInfoManager.a's result, not necessarily the raw stream. An
        // f_2 result on an HttpURLConnection is also stored in NetworkBridge.a keyed by that
        // connection.
        result = CreativeInfoManager.a("org.scribe", urlAddress, original, headers);

        // catch HttpURLConnection and bind
        if (targetInstance instanceof HttpURLConnection && result instanceof f_2) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + targetInstance + " and stream: " + result);
            f_2 ssIn = (f_2)result;
            NetworkBridge.a.put((HttpURLConnection)targetInstance, ssIn);
            ssIn.a((HttpURLConnection)targetInstance);
        }
        return result;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
        Logger.d("ScribeJavaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/ScribeJavaNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        // Opening the output stream comes first, so a failure here skips the log and the
        // CreativeInfoManager.a call.
        OutputStream result = targetInstance.getOutputStream();
        String urlAddress = targetInstance.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + urlAddress);
        return CreativeInfoManager.a("org.scribe", urlAddress, result);
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("ScribeJavaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/ScribeJavaNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int responseCode = targetInstance.getResponseCode();
        // Codes 200 through 299 pass; for example, 301 or 500 skip the report. A passing code
        // sends the input stream and headers to CreativeInfoManager.a and ignores its return.
        if (responseCode >= 200 && responseCode < 300) {
            String urlAddress = targetInstance.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + urlAddress);
            CreativeInfoManager.a("org.scribe", urlAddress, targetInstance.getInputStream(), targetInstance.getHeaderFields());
        }
        return responseCode;
    }
}

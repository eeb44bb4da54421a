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

public class MixpanelNetworkBridge {

    /**
     * A failed getInputStream is logged and rethrown to the caller;
     * headers are fetched first.
     */
    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("MixpanelNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MixpanelNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        InputStream result = null;
        String urlAddress = targetInstance.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + urlAddress);
        Map<String, List<String>> headers = targetInstance.getHeaderFields();
        InputStream original = null;
        try {
            original = targetInstance.getInputStream();
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + e.getMessage(), e);
            // Precise rethrow lets a caught Throwable be rethrown here, because the try body only
            // throws IOException or unchecked exceptions; the caller sees the original exception
            // unchanged.
            throw e;
        }

        // The returned stream is whatever CreativeInfoManager.a yields. Only an f_2 result on an
        // HttpURLConnection is stored in NetworkBridge.a and given its connection, which is what
        // httpUrlConnectionDisconnect later looks up.
        result = CreativeInfoManager.a("com.mixpanel", urlAddress, original, headers);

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
        Logger.d("MixpanelNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MixpanelNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        // The real output stream is opened first, so a failure propagates before any URL logging
        // or CreativeInfoManager.a call.
        OutputStream result = targetInstance.getOutputStream();
        String urlAddress = targetInstance.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + urlAddress);
        return CreativeInfoManager.a("com.mixpanel", urlAddress, result);
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("MixpanelNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MixpanelNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int responseCode = targetInstance.getResponseCode();
        // Only 2xx codes pass this check: 204 does, while 304 or 404 do not. The input stream and
        // headers then go to CreativeInfoManager.a, whose result is ignored; the code is returned
        // either way.
        if (responseCode >= 200 && responseCode < 300) {
            String urlAddress = targetInstance.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + urlAddress);
            CreativeInfoManager.a("com.mixpanel", urlAddress, targetInstance.getInputStream(), targetInstance.getHeaderFields());
        }
        return responseCode;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection targetInstance) {
        Logger.d("MixpanelNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MixpanelNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // Removal happens before the f_2 call, so a repeated disconnect finds no entry. Any
            // Throwable in this block is dropped so the connection still gets disconnected.
            f_2 ssIs = NetworkBridge.a.remove(targetInstance);
            if (null != ssIs) {
                ssIs.a();
            }
        } catch (Throwable e) {
        }
        targetInstance.disconnect();
    }
}

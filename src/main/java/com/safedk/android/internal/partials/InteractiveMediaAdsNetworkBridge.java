package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.internal.f_2;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class InteractiveMediaAdsNetworkBridge {

    /**
     * Headers are read before the body, and a failure opening the body is logged and rethrown to
     * the caller.
     */
    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("InteractiveMediaAdsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/InteractiveMediaAdsNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        InputStream result = null;
        // The URL string is read once and reused for both the log line and the
        // CreativeInfoManager.a call; a null connection fails here with NullPointerException
        // before anything is opened.
        String urlAddress = targetInstance.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + urlAddress);
        Map<String, List<String>> headers = targetInstance.getHeaderFields();
        InputStream original = null;
        try {
            original = targetInstance.getInputStream();
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + e.getMessage(), e);
            // Rethrowing a caught Throwable compiles under Java's precise rethrow, because the try
            // body can only throw IOException or unchecked exceptions, so callers see exactly what
            // a direct getInputStream call would throw.
            throw e;
        }

        // The caller gets the object CreativeInfoManager.a returns, which need not be the stream
        // opened above. It is recorded in NetworkBridge.a and handed its connection only if it is
        // an f_2 and the connection is an HttpURLConnection, which lets
        // httpUrlConnectionDisconnect find it by that connection later.
        result = CreativeInfoManager.a("com.google.ads.interactivemedia.v3", urlAddress, original, headers);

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
        Logger.d("InteractiveMediaAdsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/InteractiveMediaAdsNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        // The output stream is opened before the URL is read or logged, so if opening fails the
        // exception propagates with no log line from this method and CreativeInfoManager.a is
        // never reached.
        OutputStream result = targetInstance.getOutputStream();
        String urlAddress = targetInstance.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + urlAddress);
        return CreativeInfoManager.a("com.google.ads.interactivemedia.v3", urlAddress, result);
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("InteractiveMediaAdsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/InteractiveMediaAdsNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int responseCode = targetInstance.getResponseCode();
        // Only 2xx codes trigger the extra report: 200 and 299 pass, while 199 and 300 do not. For
        // those, the body stream and headers are taken from the connection and passed to
        // CreativeInfoManager.a. Its return value is not used, and the caller receives only the
        // code.
        if (responseCode >= 200 && responseCode < 300) {
            String urlAddress = targetInstance.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + urlAddress);
            CreativeInfoManager.a("com.google.ads.interactivemedia.v3", urlAddress, targetInstance.getInputStream(), targetInstance.getHeaderFields());
        }
        return responseCode;
    }

    public static void httpUrlConnectionDisconnect(HttpURLConnection targetInstance) {
        Logger.d("InteractiveMediaAdsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/InteractiveMediaAdsNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // Removing the entry before using it means a second disconnect of the same connection
            // finds nothing and skips the f_2 call. Any Throwable from this cleanup is swallowed
            // so the real disconnect below is still reached.
            f_2 ssIs = NetworkBridge.a.remove(targetInstance);
            if (null != ssIs) {
                ssIs.a();
            }
        } catch (Throwable e) {
        }
        targetInstance.disconnect();
    }

    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("InteractiveMediaAdsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/InteractiveMediaAdsNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadUrl. url: "+ url + ", WebView address : " + targetInstance.toString());
        // Both notifications see the URL before loadUrl hands it to the WebView, so they run even
        // if loading later fails.
        NetworkBridge.logWebviewLoadURLRequest("com.google.ads.interactivemedia.v3", targetInstance, url);
        SafeDKWebAppInterface.a("com.google.ads.interactivemedia.v3", targetInstance, url);
        targetInstance.loadUrl(url);
    }

    public static void webviewLoadData(WebView targetInstance, String data, String mimeType, String encoding) {
        Logger.d("InteractiveMediaAdsNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/InteractiveMediaAdsNetworkBridge;->webviewLoadData(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadData invoked , WebView address : " + targetInstance.toString() + ", data=" + data);
        // The raw data string and the WebView's toString value are passed to CreativeInfoManager.a
        // with the tag given twice. Only then does the same data reach SafeDKWebAppInterface.a,
        // and finally loadData.
        CreativeInfoManager.a("com.google.ads.interactivemedia.v3", data, targetInstance.toString(), "com.google.ads.interactivemedia.v3");
        SafeDKWebAppInterface.a("com.google.ads.interactivemedia.v3", targetInstance, data);
        targetInstance.loadData(data, mimeType, encoding);
    }
}

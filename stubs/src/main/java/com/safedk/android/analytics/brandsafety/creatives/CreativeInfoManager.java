// Stand-in for the SafeDK SDK monitor (com.safedk.android, AppLovin SafeDK; not served): it watches what the bundled
// SDKs load over the network and write to files. Nothing is inspected or reported: streams pass through unchanged.
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.internal.f_2;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public final class CreativeInfoManager {
    private CreativeInfoManager() {
    }

    /** A file an SDK writes: handed back as it is. */
    public static FileOutputStream a(String sdkPackage, String path, FileOutputStream stream) {
        return stream;
    }

    /** A response an SDK reads: handed back wrapped so the connection can be followed; null stays null. */
    public static InputStream a(String sdkPackage, String url, InputStream stream, Map<String, List<String>> headers) {
        return stream == null ? null : new f_2(stream);
    }

    /** A request body an SDK writes: handed back as it is. */
    public static OutputStream a(String sdkPackage, String url, OutputStream stream) {
        return stream;
    }

    /** HTML an SDK loads into a WebView: nothing to record. */
    public static void a(String sdkPackage, String data, String webViewAddress, String sdkPackageAgain) {
    }
}

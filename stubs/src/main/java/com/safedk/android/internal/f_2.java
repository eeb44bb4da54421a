// Stand-in for the SafeDK SDK monitor (com.safedk.android, AppLovin SafeDK; not served): it watches what the bundled
// SDKs load over the network and write to files. Nothing is inspected or reported: streams pass through unchanged.
package com.safedk.android.internal;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** A response stream followed for one connection: bound by a(connection), released by a(). */
public class f_2 extends FilterInputStream {
    private HttpURLConnection connection;

    public f_2(InputStream in) {
        super(in);
    }

    public void a(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void a() {
        connection = null;
    }
}

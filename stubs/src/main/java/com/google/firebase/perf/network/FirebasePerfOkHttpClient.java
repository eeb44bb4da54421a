// Stand-in for Firebase Performance Monitoring's OkHttp hook (firebase-perf, not served): it measures nothing and
// just enqueues the call.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        // Enqueues with the callback unwrapped, unlike the library, which records network metrics
        // for the call.
        call.enqueue(callback);
    }
}

// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served): it measures nothing
// and hands the connection back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        // Returned as given, unlike the library, which wraps the connection to time it.
        return connection;
    }
}

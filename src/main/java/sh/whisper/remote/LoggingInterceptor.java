/*
 * OkHttp interceptor that logs each outgoing request as a curl command and then passes it on
 * unchanged.
 */
package sh.whisper.remote;

import com.android.volley.AuthFailureError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import sh.whisper.util.Logger2;

class LoggingInterceptor implements okhttp3.Interceptor {

    private static final String TAG = "WOkHttp.LoggingInterceptor";

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();

        long t1 = System.nanoTime();

        // A failure to build the curl text is reported to Crashlytics but never blocks the
        // request, which proceeds either way.
        try {
            String curl = RemoteApi.toCurl(request);
            Logger2.info(TAG, curl);
        } catch (AuthFailureError authFailureError) {
            FirebaseCrashlytics.getInstance().recordException(authFailureError);
        }

        okhttp3.Response response = chain.proceed(request);

        return response;

    }
}

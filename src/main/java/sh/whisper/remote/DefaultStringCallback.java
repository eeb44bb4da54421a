/*
 * Callback that ignores successful results and only logs failures, with the Volley message and the
 * HTTP status code, or "null" when no response arrived.
 */
package sh.whisper.remote;

import com.android.volley.VolleyError;

import sh.whisper.util.Logger2;

class DefaultStringCallback<T> implements CallbackI<T> {

    static String TAG = "WOkHttp.EmptyCallback";

    @Override
    public void onResponse(T obj) {
    }

    @Override
    public void onFailure(VolleyError error) {

        Logger2.error(TAG, "Error message: " + error.getMessage() + " Network response code: " +
                (error.networkResponse == null ? "null" : error.networkResponse.statusCode));
    }

}

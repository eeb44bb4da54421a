/*
 * JSON callback that does nothing on success and logs each failure with its Volley error message
 * and HTTP status code, printing "null" when there was no network response.
 */
package sh.whisper.remote;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import sh.whisper.util.Logger2;

class JsonCallback implements CallbackI<JSONObject> {

    static String TAG = "WOkHttp.EmptyJSONCallback";

    @Override
    public void onResponse(JSONObject obj) {
    }

    @Override
    public void onFailure(VolleyError error) {

        Logger2.error(TAG, "Error message: " + error.getMessage() + " Network response code: " +
                (error.networkResponse == null ? "null" : error.networkResponse.statusCode));
    }

}

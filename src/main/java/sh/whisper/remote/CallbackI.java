/*
 * Generic request callback: one method for the parsed response, one for the Volley error.
 */
package sh.whisper.remote;

import com.android.volley.VolleyError;

public interface CallbackI<T> {

    void onResponse(T obj);

    void onFailure(VolleyError error);

}

package sh.whisper.remote;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Callback pair for JSON requests: onComplete gets the parsed response, and onFailure gets error
 * details in a Bundle.
 */
public interface WJSONRequestListener {

    /**
     * Called when a request has completed
     * @param requestId A value that indicates which request completed.
     * @param uiImplications If true, there are changes that must be reflected in the UI, such as issuing an event.
     * @param json Response object from the request.
     */
    void onComplete(int requestId, boolean uiImplications, JSONObject json);

    /**
     * Called when a request has failed
     * @param requestId A value that indicates which request failed.
     * @param uiImplications If true, there are changes that must be reflected in the UI, such as issuing an event.
     * @param data Error details.
     */
    void onFailure(int requestId, boolean uiImplications, Bundle data);
}

package sh.whisper.remote;

import android.os.Bundle;

/**
 * Completion-only callback with no failure method, so failures are never reported through it.
 */
public interface WRequestListener {

    /**
     * Called when a request has completed
     * @param requestId A value that indicates which request completed.
     * @param uiImplications If true, there are changes that must be reflected in the UI, such as issuing an event.
     * @param data Response object from the request.
     */
    void onComplete(int requestId, boolean uiImplications, Bundle data);
}

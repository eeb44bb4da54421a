/*
 * Batches view records and uploads them from a dedicated background thread. trackView and
 * requestFlush only post messages to a handler on that thread, so adding to pendingViews and
 * draining it both happen there, in the order the messages were sent. A flush moves every pending
 * entry into one JSON array and hands it to the remote client. The volatile uploading flag makes
 * later flushes do nothing until the response listener clears it, so one upload at most is in
 * flight while entries keep accumulating.
 */
package sh.whisper.tracking;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.util.Logger2;

public class TrackingManager {

    private static final String TAG = "WhisperViewTracker";

    public static final String SOURCE_FEED = "feed";
    public static final String SOURCE_BROWSER = "browser";
    public static final String SOURCE_SWIPE = "swipe";

    /**
     * A flush is requested once the list holds more than 50 entries, that is from the 51st on.
     */
    private static final int MAX_PENDING_VIEWS = 50;
    private static final int INITIAL_CAPACITY = MAX_PENDING_VIEWS * 2;

    // handler messages
    private static final int MSG_ADD_VIEW = 0;
    private static final int MSG_FLUSH = 1;

    private static final TrackingManager INSTANCE = new TrackingManager();

    private volatile boolean uploading;
    private ArrayList<ViewEntry> pendingViews = new ArrayList<>(INITIAL_CAPACITY);
    private WRequestListener responseListener = new WRequestListener() {
        @Override
        public void onComplete(int httpCode, boolean result, Bundle data) {
            if (result) {
                Logger2.d(TAG, "Whisper view tracking successful");
            } else {
                Logger2.e(TAG, "Whisper view tracking failed");
            }
            // Cleared after success and failure alike; a failed batch was already removed from
            // pendingViews, so it is not sent again.
            uploading = false;
        }
    };
    private Handler handler;

    private TrackingManager() {
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ADD_VIEW:
                        pendingViews.add((ViewEntry) msg.obj);
                        break;
                    case MSG_FLUSH:
                        flushViews();
                        break;
                }
                return false;
            }
        };

        HandlerThread handlerThread = new HandlerThread("ViewTracker");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // running.
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), callback);
    }

    private void flushViews() {
        if (!uploading && pendingViews.size() > 0) {
            uploading = true;

            JSONArray array = new JSONArray();

            // move pending views into the request
            for (Iterator<ViewEntry> iterator = pendingViews.iterator(); iterator.hasNext();) {
                // Each entry is removed as it is copied, so 51 pending entries become a 51-element
                // array and an empty list.
                array.put(iterator.next().toJson());
                iterator.remove();
            }

            Logger2.d(TAG, "Tracking view count: " + array.length());
            WhisperRemoteClient.getInstance().markWhispersViewed(array, responseListener);
        }
    }

    public static TrackingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Queues a flush; when it runs, it does nothing if an upload is still in flight or nothing is
     * pending.
     */
    public void requestFlush() {
        handler.obtainMessage(MSG_FLUSH).sendToTarget();
    }

    public void trackView(@NonNull ViewEntry entry) {
        handler.obtainMessage(MSG_ADD_VIEW, entry).sendToTarget();

        // The size is read on the caller's thread before the queued add has run, so the count can
        // lag; with 51 stored, this call queues the add and then a flush, which sends 52 because
        // messages run in order.
        if (pendingViews.size() > MAX_PENDING_VIEWS) {
            handler.obtainMessage(MSG_FLUSH).sendToTarget();
        }
    }


    public static class ViewEntry {

        public final String wid;
        public final String source;

        public ViewEntry(String wid, String source) {
            this.wid = wid;
            this.source = source;
        }

        JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                // view time is not collected and is always sent as 0
                object.put("time", 0);
                object.put("wid", wid);
                object.put("source", source);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return object;
        }
    }

}

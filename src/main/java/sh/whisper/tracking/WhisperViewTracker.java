/*
 * Batches whisper-view events on a dedicated background looper thread and uploads them as one JSON
 * array per flush. trackWhisperViewed posts each event as a message, and the handler thread
 * appends it to pendingEvents. A flush message, posted explicitly or once the list exceeds the
 * threshold, drains the list into a JSONArray that is sent through WRemote. viewRequestInFlight is
 * set before an upload and cleared by the listener callback, so a flush that arrives while a
 * request is outstanding does nothing and the events wait for a later flush.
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

import sh.whisper.remote.WRemote;
import sh.whisper.remote.WRequestListener;
import sh.whisper.util.Logger2;

public class WhisperViewTracker {

    public static final String BROWSER = "browser";
    public static final String FEED = "feed";
    public static final String SWIPE = "swipe";

    /**
     * A flush is requested only when the list holds more than 50 events, so at least 51 must be
     * stored when the check runs.
     */
    private static final int FLUSH_THRESHOLD = 50;
    private static final int INITIAL_CAPACITY = 100;

    private static final int MSG_TRACK = 0;
    private static final int MSG_FLUSH = 1;

    private static final String TAG = "WhisperViewTracker";
    private static final WhisperViewTracker INSTANCE = new WhisperViewTracker();
    private Handler handler;
    private ArrayList<WhisperViewedEvent> pendingEvents;
    /**
     * Volatile so that the false written by the listener callback is seen by the next sendViews on
     * the handler thread.
     */
    private volatile boolean viewRequestInFlight;
    private WRequestListener viewListener = new WRequestListener() {
        @Override
        public void onComplete(int requestId, boolean success, Bundle bundle) {
            if (success) {
                Logger2.v(TAG, "Whisper view tracking successful");
            } else {
                Logger2.e(TAG, "Whisper view tracking failed");
            }
            // The flag is cleared whether or not the request succeeded, and the sent events were
            // already removed from the list, so a failed batch is not queued again.
            viewRequestInFlight = false;
        }
    };

    private WhisperViewTracker() {
        pendingEvents = new ArrayList<>(INITIAL_CAPACITY);
        Handler.Callback handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Both message kinds run on the tracking thread, which is the only place
                // pendingEvents is added to or drained.
                switch (msg.what) {
                    case MSG_TRACK:
                        pendingEvents.add((WhisperViewedEvent) msg.obj);
                        break;
                    case MSG_FLUSH:
                        sendViews();
                        break;
                }

                // Returning false lets the plain Handler run its own handleMessage afterwards,
                // which does nothing by default.
                return false;
            }
        };

        // The thread is started once for the singleton and is never quit in this class.
        HandlerThread trackingThread = new HandlerThread("ViewTracker");
        trackingThread.start();

        handler = new Handler(trackingThread.getLooper(), handlerCallback);
    }


    static public WhisperViewTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Flush the event queue.
     */
    public void flushEventQueue() {
        // Messages are handled in order, so every event posted before this call is already in the
        // list when the flush runs.
        handler.obtainMessage(MSG_FLUSH)
                .sendToTarget();
    }

    public void trackWhisperViewed(@NonNull final WhisperViewedEvent event) {
        handler.obtainMessage(MSG_TRACK, event)
                .sendToTarget();

        // The size is read on the calling thread, so it counts only events the handler has already
        // appended and not the one just posted. Each call made while the list is over 50 posts
        // another flush; the extra flushes return early while a request is in flight, or find the
        // list empty.
        if (pendingEvents.size() > FLUSH_THRESHOLD) {
            handler.obtainMessage(MSG_FLUSH)
                    .sendToTarget();
        }
    }

    private void sendViews() {
        // Returning here leaves the events queued; they go out only with a later flush message.
        if (viewRequestInFlight) {
            return;
        }

        if (pendingEvents.size() > 0) {
            viewRequestInFlight = true;

            JSONArray array = new JSONArray();
            // Removing through the iterator empties the list while the array is built, so no event
            // is sent twice.
            Iterator<WhisperViewedEvent> it = pendingEvents.iterator();
            while (it.hasNext()) {
                WhisperViewedEvent event = it.next();
                array.put(event.toJson());
                it.remove();
            }

            Logger2.v(TAG, "Tracking view count: " + array.length());
            // The flag stays true until viewListener.onComplete runs for this request.
            WRemote.remote().trackViews(array, viewListener);
        }
    }

    public static class WhisperViewedEvent {
        final public String wid;
        final public String source;

        public WhisperViewedEvent(final String wid, final String source) {
            this.wid = wid;
            this.source = source;
        }

        JSONObject toJson() {
            JSONObject jo = new JSONObject();

            try {
                // The time field is always written as 0.
                jo.put("time", 0);
                jo.put("wid", wid);
                jo.put("source", source);
            } catch (JSONException e) {
                // On a JSONException the error is recorded and the partly filled object is still
                // returned.
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return jo;
        }
    }

}

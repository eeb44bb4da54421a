/*
 * Sends new whispers to the server, uploads their attached media, and retries failed sends on a
 * single background handler thread. A send is a JSON add request whose response carries the server
 * id (wid); once the wid is stored, the attachment is POSTed, and only then is the whisper
 * finished locally. Any failure stores a retry count on the whisper row, and a delayed runnable
 * re-reads every row with a positive count and restarts at whichever step is missing. The
 * singleton is its own listener for those retries: it counts completions per round and doubles the
 * delay when the round ends.
 */
package sh.whisper.remote;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.RestrictTo;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WhisperDataAccess;

import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.LikeCounter;
import sh.whisper.util.Logger2;

/**
 * Handles adding whispers to our server. Adding a whisper is a two-step
 * process. First send an add request with the text. This will return a wid which the
 * server will use as an id for uploading an image and identifying the whisper. Second,
 * we then upload the image using the server specific id.
 *
 * Failed adds are queued in the database through their retry count and retried on a
 * background thread, doubling the delay after each round of retries.
 *
 * Also note that whispers are saved to the database before sending so that they are
 * accessible regardless of network connectivity.
 */
public class WhisperAddManager implements WRequestListener {
    private static final String TAG = "WhisperAddManager";
    /**
     * Single shared instance; its constructor starts the retry thread, so that thread exists for
     * the life of the process.
     */
    private static final WhisperAddManager INSTANCE = new WhisperAddManager();

    /**
     * Starting delay for a retry round; each finished round doubles it, so rounds run after 3000,
     * 6000, 12000 ms and so on.
     */
    public static final long RETRY_DELAY_MILLIS = 3000L;
    /**
     * Number of retry rounds a queued whisper gets, since each round lowers its retry_count by one
     * before trying again.
     */
    public static final int MAX_RETRY_COUNT = 10;
    /**
     * Attempts per upload call; non-200 responses and IOExceptions each use up one attempt.
     */
    private static final int MAX_UPLOAD_ATTEMPTS = 2;
    /**
     * Negative value passed as the status code where no HTTP status exists; it is only reported
     * when the add fails for good.
     */
    public static final int RETRY_DISABLED = -1;

    /**
     * Number of retries in the current round that have not yet reported operation 24 to
     * onComplete.
     */
    private int retryingCount;
    /**
     * Runs both retry rounds and image uploads, so uploads never overlap each other or a retry
     * round.
     */
    private Handler retryHandler;
    private long retryDelayMillis;

    public static WhisperAddManager getInstance() {
        return INSTANCE;
    }

    private Runnable retryRunnable;

    private WhisperAddManager() {
        HandlerThread thread = new HandlerThread("RetryWhispersThread");
        thread.start();
        Looper looper = thread.getLooper();
        retryHandler = new Handler(looper);
        retryDelayMillis = RETRY_DELAY_MILLIS;

        retryRunnable = new Runnable() {
            @Override
            public void run() {
                // Lowers each queued whisper's count and saves it before resending, so a crash
                // mid-round still uses up that round.
                Logger2.debug(TAG, "mRetryRunnable");
                ArrayList<W> queuedWhispers = getQueuedWhispers();
                // Set before any request starts; each resend below reports back through
                // onComplete, which counts this down to decide when the round is over.
                retryingCount = queuedWhispers.size();
                Logger2.debug(TAG, "mRetryingCount: " + retryingCount);

                for (final W w : queuedWhispers) {
                    JSONObject whisperJson = new JSONObject();
                    try {
                        whisperJson.put("iid", w.getInternalId());
                        whisperJson.put("text", w.text);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    w.retryCount--;
                    WhisperAnalytics.trackEvent2("Retrying queued up whisper", new Pair<>("extra", String.valueOf(w.retryCount)));

                    Logger2.debug(TAG, "w.retryCount = " + w.retryCount);
                    w.saveToDb();
                    // A queued whisper with no wid never got through the add step, so it starts
                    // over; one with a wid only needs its media uploaded.
                    if (TextUtils.isEmpty(w.wid)) {
                        createWhisper(w, getInstance());
                    } else {
                        uploadWhisperImage(w, getInstance());
                    }
                }
            }
        };
    }

    /**
     * Runs only after the add and any upload have succeeded, whether on the first try or a retry.
     */
    private void finishSuccessfulWhisperCreate(W w) {
        Logger2.debug(TAG, "finishSuccessfulWhisperCreate");

        // Replies and top-level whispers are counted separately.
        if (w.hasParent()) {
            LikeCounter.primaryCount++;
        } else {
            LikeCounter.secondaryCount++;
        }

        // The first-create flag is set only if the database holds no whispers of type WMine when
        // this runs.
        if (WhisperPreferences.needsFirstCreate()) {
            ArrayList<W> secrets = WhisperDataAccess.getWhispersByType(Whisper.getAppContext(), W.WType.WMine);
            if (secrets.isEmpty()) {
                WhisperPreferences.markFirstCreate();
            }
        }
        // Falls back to a URL built from the wid, e.g. wid "abc" gives base + "abc-v5.jpg".
        if (TextUtils.isEmpty(w.imageUrl)) {
            Logger2.debug(TAG, "No image url received");
            w.imageUrl = WhisperPreferences.getBaseImageUrl() + w.wid + "-v5.jpg";
        }
        // A count of zero or more marks a whisper that went through the retry queue; resetting it
        // to 0 keeps getQueuedWhispers, which selects retry_count>0, from sending it again.
        if (w.retryCount >= 0) {
            WhisperAnalytics.trackEvent2("Whisper Created After Retry", new Pair<>("extra", String.valueOf(w.retryCount)));
            w.retryCount = 0;
        }
        w.saveToDb();

        EventBus.publishEvent("refresh_mystuff");
    }

    /**
     * Parses the add response and stores the server wid on the whisper, or queues it and throws
     * when the response has no wid.
     */
    private void addWhisperFromResponse(final W w, String response) throws IOException {
        Logger2.debug(TAG, "addWhisperToServer - onResponse");
        String wid = null;
        String emojiUrl = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // wid is assigned before emoji_image_url is read, so a response with a wid but no
            // emoji URL still counts as success, with emojiUrl left null.
            wid = jsonObject.getString("wid");
            emojiUrl = jsonObject.getString("emoji_image_url");
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (wid != null) {
            w.relatedWid = wid;
            // Cleared so the upload step or the wid-based fallback sets the final image URL.
            w.imageUrl = null;

            // Emoji fields are kept only for replies, that is whispers with a non-empty parentWid.
            if (!TextUtils.isEmpty(w.parentWid)) {
                w.emojiUrl = emojiUrl;
                w.hasEmojiReplies = true;
            }

            w.assignWid(wid);
            WhisperDataAccess.updateWhisper(Whisper.getAppContext(), w, w.toContentValues());

        } else {
            // Without a wid there is nothing to upload, so the whisper is queued for retry and the
            // failure is reported to the caller through the IOException path.
            WhisperAnalytics.trackEvent2("Whisper Add Fail", new Pair<>("text", w.text));
            addWhisperToRetryList(w, RETRY_DISABLED);
            throw new IOException("No wid in add response");
        }
    }

    public void insertWhisper(W w) {
        WhisperDataAccess.insertWhisper(Whisper.getAppContext(), w);
    }

    /**
     * Synchronized with onComplete and scheduleRetry, because callers run on the Volley callback
     * thread, the retry thread and the caller's own thread.
     */
    public synchronized void addWhisperToRetryList(W w, int statusCode) {
        Logger2.debug(TAG, "addWhisperToRetryList");
        // A negative count means the whisper is not queued yet: it gets the full count, the delay
        // goes back to the base value, and a round is scheduled.
        if (w.retryCount < 0) {
            WhisperAnalytics.trackEvent2("Retrying queued up whisper");
            w.retryCount = MAX_RETRY_COUNT;
            w.saveToDb();

            Logger2.debug(TAG, "w.retryCount: " + w.retryCount);

            retryDelayMillis = RETRY_DELAY_MILLIS;
            scheduleRetry();
        } else if (w.retryCount == 0) {
            Logger2.debug(TAG, "Whisper add permanently failed");
            WhisperAnalytics.trackEvent2("Whisper Add Permanently Fail", new Pair<>("extra", String.valueOf(statusCode)));
        } else {
            Logger2.debug(TAG, "Already retrying this whisper");
        }
    }

    /**
     * Builds the add request body from the whisper and posts it; the callback receives the raw
     * response text.
     */
    public void sendAddWhisperRequest(W w, CallbackI<String> callbackI) {
        Logger2.debug(TAG, "addWhisperToServer");
        JSONObject whisperJson = w.toJSONObject();
        // Only replies carry origin and recommender; if adding them fails the request is still
        // sent without them.
        if (w.hasParent()) {
            try {
                whisperJson.put("origin", w.feedType);
                if (w.recommenderName != null) {
                    whisperJson.put("recommender", w.recommenderName);
                }
            } catch (JSONException e) {
                Logger2.error("Whisper Add", "Could not send origin or recommender in whisper add");
            }
        }
        String url = WhisperRemoteClient.API_BASE_URL + "/whisper/add";
        RemoteApi.postJson(url, null, WhisperHttpRequest.buildRequestParams(whisperJson), callbackI);
    }

    /**
     * Makes sure the whisper is in the database, then checks connectivity and login, and sends the
     * add request if the whisper has no wid yet.
     */
    public void createWhisper(W w, WRequestListener listener) {
        Logger2.debug(TAG, "createWhisper");

        Uri wourn = Uri.withAppendedPath(W.WhisperColumns.URI_WID_IID, String.valueOf(w.getInternalId()));
        Cursor c = Whisper.getAppContext().getContentResolver().query(wourn, new String[]{"internal_id"}, null, null, null);
        // Counts rows with this internal id: none means a new whisper to insert, one means a retry
        // of a stored row, and more than one stops here without any callback.
        int numberOfExistingRowsWithThisIID = c.getCount();
        c.close();
        if (numberOfExistingRowsWithThisIID == 0) {
            insertWhisper(w);
        } else if (numberOfExistingRowsWithThisIID > 1) {
            FirebaseCrashlytics.getInstance().log("numberOfExistingRowsWithThisIID > 1");
            return;
        }

        // When offline the whisper is queued and the listener gets a failed operation 24 right
        // away, without a request.
        if (!isConnected()) {
            getInstance().addWhisperToRetryList(w, RETRY_DISABLED);
            WhisperAnalytics.trackEvent2("No Connectivity Post Failed");
            Logger2.debug("WRemote", "Internet not available");

            Bundle data = new Bundle();
            data.putParcelable("w", w);
            data.putString("error", "upload");
            if (listener != null) {
                listener.onComplete(24, false, data);
            }
            return;
        }

        try {
            // Before login the listener is told of failure at once and then set to null, so the
            // later add result is not reported to it a second time; waitForUid then blocks this
            // thread.
            if (!isLoggedIn()) {
                if (listener != null) {
                    Bundle data = new Bundle();
                    data.putParcelable("w", w);
                    listener.onComplete(24, false, data);
                    // the listener has already been told about the failure
                    listener = null;
                }
                RemoteSetup.waitForUid();
            }
            // A whisper that already has a wid is not sent again here; its upload is handled by
            // the retry runnable.
            if (TextUtils.isEmpty(w.wid)) {
                sendAddWhisperRequest(w, buildAddCallback(w, listener));
            }
        } catch (InterruptedException e) {
            // An interrupted wait for the uid queues the whisper instead of sending it.
            getInstance().addWhisperToRetryList(w, RETRY_DISABLED);
        }
    }

    /**
     * Returns the Volley callback that links the add response to the upload step.
     */
    public CallbackI<String> buildAddCallback(final W w, final WRequestListener listener) {
        return new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Logger2.debug(TAG, "addWhisperToServer - onFailure");
                // Stays -1 when the error has no network response, e.g. a timeout, so the retry
                // list sees no HTTP status.
                int statusCode = -1;
                Bundle data = new Bundle();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    statusCode = networkResponse.statusCode;
                    data.putInt("status_code", statusCode);
                    data.putString("data", new String(error.networkResponse.data));
                }
                if (listener != null) {
                    listener.onComplete(24, false, data);
                }

                // Queued after the listener is told, so a whisper already queued keeps its count
                // and a new one gets the full count.
                WhisperAddManager.getInstance().addWhisperToRetryList(w, statusCode);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The upload runs only after the wid is stored; if the wid is missing,
                    // addWhisperFromResponse has already queued the whisper and the listener is
                    // only told of failure.
                    addWhisperFromResponse(w, response);
                    uploadWhisperImage(w, listener);
                } catch (IOException e) {
                    Bundle data = new Bundle();
                    data.putParcelable("w", w);
                    data.putString("error", e.toString());
                    if (listener != null) {
                        listener.onComplete(24, false, data);
                    }
                }
            }
        };
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    public long getRetryDelayMillis() {
        return retryDelayMillis;
    }

    /**
     * Loads whispers that still have retries left, newest first; a null cursor gives an empty
     * list.
     */
    public ArrayList<W> getQueuedWhispers() {
        final ArrayList<W> queued = new ArrayList<>();
        final Cursor c = Whisper.getAppContext().getContentResolver().query(W.WhisperColumns.URI_WID, W.WhisperColumns.COLUMN_NAMES, "retry_count>0", null, "ts desc");
        if (c != null) {
            if (c.moveToFirst()) {
                W post = new W(c);
                queued.add(post);
                while (c.moveToNext()) {
                    post = new W(c);
                    queued.add(post);
                }
            }
            c.close();
        }
        return queued;
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    public Handler getRetryHandler() {
        return retryHandler;
    }

    @Override
    public synchronized void onComplete(int operation, boolean success, Bundle data) {
        if (operation == 24) {
            retryingCount--;
            Logger2.debug(TAG, "onComplete - mRetryingCount " + retryingCount);
            // When the last retry of the round reports, the delay doubles and the next round is
            // scheduled, e.g. 3000 ms becomes 6000 ms. A round that finds no whispers gets no
            // completions, so within this class nothing reschedules until addWhisperToRetryList
            // queues one.
            if (retryingCount <= 0) {
                retryDelayMillis *= 2L;
                scheduleRetry();
            }
        }
    }

    public boolean isConnected() {
        return ConnectionChecker.isConnected(Whisper.getAppContext());
    }

    public boolean isLoggedIn() {
        return Whisper.isNonEmpty(Whisper.getCurrentUid());
    }

    public synchronized void scheduleRetry() {
        Logger2.debug(TAG, "retry - mRetryDelayMillis: " + retryDelayMillis);
        // Removing the pending runnable first keeps at most one round scheduled, timed from this
        // call.
        retryHandler.removeCallbacks(retryRunnable);
        retryHandler.postDelayed(retryRunnable, retryDelayMillis);
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    public void setRetryHandler(Handler retryHandler) {
        this.retryHandler = retryHandler;
    }

    /**
     * Uploads the whisper's local attachment on the retry thread, then finishes or queues the
     * whisper and reports operation 24.
     */
    public void uploadWhisperImage(final W w, final WRequestListener listener) {
        // Returns without calling the listener, because the upload URL needs the server wid.
        if (TextUtils.isEmpty(w.wid)) {
            return;
        }
        Runnable uploadRunnable = new Runnable() {
            @Override
            public void run() {
                Uri localImageUri = null;
                if (!TextUtils.isEmpty(w.localAttachmentPath)) {
                    // The attachment path is parsed as a Uri, so content and file URIs both work.
                    localImageUri = Uri.parse(w.localAttachmentPath);
                }
                if (localImageUri != null) {
                    Logger2.debug(TAG, "uploadWhisperImageToServer");
                    String retry = String.valueOf(w.retryCount);
                    String type = w.video ? "video" : "image";
                    String urlStr = "https://" + WhisperRemoteClient.API_BASE_URL + "/whisper/upload/" +
                            type + "/" + Whisper.getCurrentUid() + "/" + w.wid + "/jpg";

                    int attemptCount = 0;
                    int responseCode = 0;
                    while (attemptCount < MAX_UPLOAD_ATTEMPTS) {
                        Logger2.debug(TAG, "loopingUploader");

                        InputStream imageInputStream = null;
                        BufferedOutputStream out = null;

                        try {
                            try {
                                imageInputStream = Whisper.getAppContext().getContentResolver().openInputStream(localImageUri);
                            } catch (FileNotFoundException e) {
                                // If the content resolver cannot open the Uri, its path is opened
                                // as a plain file instead.
                                imageInputStream = new FileInputStream(new File(localImageUri.getPath()));
                            }

                            if (imageInputStream != null) {
                                HttpURLConnection conn;
                                URL url = new URL(urlStr);

                                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                                conn.setRequestMethod("POST");
                                // The test header is added only when the test preference is on.
                                if (WhisperPreferences.isXtest()) {
                                    conn.setRequestProperty("x-whisper-testyoself", WhisperPreferences.getXtestValue());
                                }
                                conn.setDoOutput(true);
                                conn.connect();

                                out = new BufferedOutputStream(conn.getOutputStream());

                                byte buf[] = new byte[1024];
                                int len;
                                // The body is copied in 1024-byte chunks straight into the POST
                                // stream.
                                while ((len = imageInputStream.read(buf)) != -1)
                                    out.write(buf, 0, len);
                                out.flush();
                                imageInputStream.close();
                                responseCode = conn.getResponseCode();
                                // Only a 200 counts as success, and the server may send a final
                                // image URL as JSON on the first line of the response.
                                if (responseCode == 200) {
                                    // the upload succeeded, so stop looping even if reading the response fails
                                    attemptCount = MAX_UPLOAD_ATTEMPTS;
                                    try {
                                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                        String inputLine = in.readLine();
                                        JSONObject serverResponse = new JSONObject(inputLine);
                                        if (serverResponse.has("url")) {
                                            w.imageUrl = serverResponse.getString("url");
                                        }
                                    } catch (JSONException e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                } else {
                                    if (listener != null) {
                                        // Each failed attempt is reported with its own code: 25
                                        // for the first and 26 for the second.
                                        listener.onComplete(25 + attemptCount, false, null);
                                    }
                                    attemptCount++;
                                }
                                conn.disconnect();
                            }
                        } catch (IOException ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            // Any I/O failure, including a file that cannot be opened, uses up one
                            // attempt.
                            attemptCount++;
                        } finally {
                            try {
                                if (imageInputStream != null)
                                    imageInputStream.close();
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException ex) {
                                Logger2.error(TAG, "Ex closing stream: " + ex.toString());
                            }
                        }
                    }

                    // Set whatever the outcome, since the whisper already exists on the server
                    // under its wid.
                    w.mine = true;
                    if (w.imageUrl == null) {
                        w.imageUrl = WhisperPreferences.getBaseImageUrl() + w.wid + "-v5.jpg";
                        FirebaseCrashlytics.getInstance().log("manually setting whisper url");
                    }

                    // responseCode holds the last attempt's status, or 0 if no attempt got a
                    // response; that value goes to the retry list.
                    if (responseCode == 200) {
                        finishSuccessfulWhisperCreate(w);
                    } else {
                        addWhisperToRetryList(w, responseCode);
                        WhisperAnalytics.trackEvent2("Whisper Upload Failed",
                                new Pair<>("response_code", String.valueOf(responseCode)),
                                new Pair<>("retry", retry));
                    }

                    Bundle data = new Bundle();
                    data.putParcelable("w", w);

                    // The listener receives the whisper and whether the upload ended in a 200;
                    // with the singleton as listener this also ends one retry in the round.
                    if (listener != null) {
                        listener.onComplete(24, responseCode == 200, data);
                    }
                } else {
                    Logger2.debug(TAG, "Nothing else to upload");
                    // With no attachment the create is complete once the add step has given a wid.
                    finishSuccessfulWhisperCreate(w);

                    if (listener != null) {
                        Bundle data = new Bundle();
                        data.putParcelable("w", w);
                        listener.onComplete(24, true, data);
                    }
                }
            }
        };
        // Posted rather than run here, so the network I/O stays off the caller's thread and runs
        // in order with retry rounds.
        retryHandler.post(uploadRunnable);
    }
}

/*
 * Keeps one long-lived TLS connection to the messaging server, which streams chat events, and
 * turns each event into local database updates, notifications and acknowledgements. The public
 * calls are synchronized and queue work on a single-thread executor, so connect, close and
 * reconnect tasks run one at a time, and a new call cancels whatever is still queued. A successful
 * handshake starts a separate reader thread that parses data lines until the stream ends, then
 * restarts the connection unless it was closed on purpose. The volatile state field is the signal
 * shared by these threads: moving it away from CONNECTING or CONNECTED stops both the connect loop
 * and the read loop.
 */
package sh.whisper.remote;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.ChatState;
import sh.whisper.SessionManager;
import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.Message2;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.LikeCounter;
import sh.whisper.util.Logger2;

public class ChatSocket {

    /**
     * CONNECTING and CONNECTED are the live states; DISCONNECTING is set before any deliberate
     * close so the reader's finally block does not mistake it for a dropped connection.
     */
    private enum ConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }

    private static final String TAG = "ChatSocket";
    /**
     * Retry delay starts at one second and doubles after each failed attempt while below the cap:
     * 1, 2, 4, 8, 16, 32, 64, 128 seconds, then stays at 128.
     */
    private static final long INITIAL_BACKOFF_MS = 1000;
    private static final long MAX_BACKOFF_MS = 128 * 1000;
    private static final int MAX_ATTEMPTS = 6;
    /**
     * Codes are matched as substrings of the response line, so "HTTP/1.1 200 OK" counts as OK.
     */
    private static final String STATUS_OK = "200";
    private static final String STATUS_FOUND = "302";
    private static final String STATUS_UNAUTHORIZED = "401";
    private static final ChatSocket INSTANCE = new ChatSocket();
    /**
     * A single worker thread, so connect, close and reconnect tasks never overlap.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written on the executor thread and read on the reader thread and by callers, hence volatile.
     */
    private volatile SSLSocket socket;
    private volatile PrintWriter writer;
    private volatile BufferedReader reader;
    private volatile ConnectionState state = ConnectionState.DISCONNECTED;
    /**
     * Set between replay start and replay stop; while set, flushEvents keeps collecting ids
     * instead of sending them.
     */
    private boolean replaying;

    /**
     * Ids gathered from incoming events and sent in one batch by flushEvents, which clears them
     * after copying.
     */
    private List<String> deliveredEventIds = new ArrayList<>();
    private List<String> receivedClientIds = new ArrayList<>();
    private List<String> ownClientIds = new ArrayList<>();

    /**
     * The last queued task of each kind, kept so cancelPending can cancel it; cancel(true) also
     * interrupts a task that is already running.
     */
    private Future<?> connectFuture;
    private Future<?> disconnectFuture;
    private Future<?> reconnectFuture;
    private Thread readerThread;

    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connectLoop();
        }
    };

    private Runnable disconnectTask = new Runnable() {
        @Override
        public void run() {
            closeSocket();
        }
    };

    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            reconnect();
        }
    };

    private ChatSocket() {}

    /**
     * Cancels and forgets every pending task; an interrupted connect loop wakes from its backoff
     * sleep but stops only once state has left CONNECTING.
     */
    private void cancelPending() {
        if (connectFuture != null) {
            connectFuture.cancel(true);
            connectFuture = null;
        }

        if (disconnectFuture != null) {
            disconnectFuture.cancel(true);
            disconnectFuture = null;
        }

        if (reconnectFuture != null) {
            reconnectFuture.cancel(true);
            reconnectFuture = null;
        }
    }

    /**
     * Starts only from DISCONNECTED or DISCONNECTING, so a connect while one is in progress or
     * already established returns at once.
     */
    private void connectLoop() {
        if (state != ConnectionState.DISCONNECTED && state != ConnectionState.DISCONNECTING) {
            return;
        }
        state = ConnectionState.CONNECTING;

        long backoffMs = INITIAL_BACKOFF_MS;
        while (state == ConnectionState.CONNECTING) {
            try {
                // A plain SSL socket does not check that the certificate matches the host name, so
                // the session is checked against the default HTTPS verifier below; getSession runs
                // the handshake.
                SocketFactory socketFactory = SSLSocketFactory.getDefault();
                socket = (SSLSocket)socketFactory.createSocket(WhisperPreferences.getRemoteMessagingServerName(), WhisperPreferences.getRemoteMessagingServerPort());
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                socket.setTcpNoDelay(true);
                socket.setKeepAlive(true);
                SSLSession s = socket.getSession();

                if (!hv.verify(WhisperPreferences.getRemoteMessagingServerName(), s)) {
                    throw new SSLHandshakeException("Unexpected host found: " + s.getPeerPrincipal());
                }
                writer = new PrintWriter(socket.getOutputStream(), true);
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                // Writes a raw HTTP/1.1 GET by hand; the empty println ends the headers, after
                // which the server answers with a status line and keeps streaming the event body.
                writer.println("GET /v1/events HTTP/1.1");
                writer.println("User-Agent: " + WhisperHttpRequest.getUserAgent());
                writer.println("Host: " + WhisperPreferences.getRemoteMessagingServerName() + ":" + WhisperPreferences.getRemoteMessagingServerPort());
                writer.println("Accept: */*");
                writer.println("Authorization: Basic " + SessionManager.getTtAuth());
                writer.println();

                // Only the status line is read here; the remaining headers are left for readLoop,
                // which skips every line that does not start with "data".
                String status = reader.readLine();

                // The loop ends because state is now CONNECTED, and reading moves to a new thread
                // so the executor stays free for later tasks.
                if (status != null && status.contains(STATUS_OK)) {
                    state = ConnectionState.CONNECTED;

                    readerThread = new Thread() {
                        @Override
                        public void run() {
                            readLoop();
                        }
                    };
                    readerThread.start();

                } else {

                    // For a redirect the next response line is appended, so the report shows more
                    // of the response.
                    if (status != null && status.contains(STATUS_FOUND)) {
                        status += " " + reader.readLine();
                    }

                    // A 401 is reported only when the account is not marked as banned from
                    // messaging; any other failure is reported. Either way the socket is closed
                    // and the attempt is retried after the backoff.
                    if (status != null && status.contains(STATUS_UNAUTHORIZED)) {
                        if (status.contains(STATUS_UNAUTHORIZED) && !WhisperPreferences.isBannedFromMessaging()) {
                            FirebaseCrashlytics.getInstance().log("TT login: [redacted]");
                            FirebaseCrashlytics.getInstance().recordException(new Exception("TT login unexpected 401: " + status));
                        }
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("TT login response: " + status));
                    }

                    try {
                        socket.close();
                    } catch (IOException e) {
                        Logger2.error(TAG, e.toString());
                    }
                }
            } catch (Exception ex) {
                // Unknown-host errors, as when offline, are not reported but are still retried.
                if (!UnknownHostException.class.isInstance(ex)) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

                if (socket != null)
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Logger2.error(TAG, e.toString());
                    }
            }

            // Sleeps only if nobody changed the state meanwhile, so a disconnect during an attempt
            // ends the loop without waiting; an interrupt from cancel(true) cuts the sleep short
            // and is only logged.
            if (state == ConnectionState.CONNECTING) {
                try {
                    Thread.sleep(backoffMs);
                } catch (InterruptedException e) {
                    Logger2.error(TAG, e.toString());
                }
                if (backoffMs < MAX_BACKOFF_MS) {
                    backoffMs *= 2;
                }
            }
        }
    }

    /**
     * DISCONNECTING is set before closing so the reader thread, whose blocked read fails once the
     * socket closes, sees a deliberate close and does not restart; the finally leaves DISCONNECTED
     * even if close throws.
     */
    private void closeSocket() {
        state = ConnectionState.DISCONNECTING;
        try {
            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    Logger2.error(TAG, e.toString());
                }
            }
        } finally {
            state = ConnectionState.DISCONNECTED;
        }
    }

    /**
     * Acknowledges the batched event ids and queues message status for the client ids, passing
     * copies so the lists can be cleared right after. Skipped during replay, so replayed events go
     * out together once ReplayStop arrives.
     */
    private void flushEvents() {

        if (replaying)
            return;

        WhisperRemoteClient.getInstance().ackEvents(new ArrayList<>(deliveredEventIds), null);
        deliveredEventIds.clear();

        ArrayList<String> own = new ArrayList<>(ownClientIds);
        ArrayList<String> their = new ArrayList<>(receivedClientIds);
        WhisperRemoteClient.getInstance().queueMessageStatus(own, their);
        ownClientIds.clear();
        receivedClientIds.clear();
    }

    public static ChatSocket getInstance() {
        return INSTANCE;

    }

    /**
     * Expects "data: " followed by one JSON object; the six-character prefix is cut off before
     * parsing. Malformed JSON is logged and reported, and the line is dropped.
     */
    private void handleEventLine(String line)
    {
        try {
            JSONObject eventJson = new JSONObject(line.substring("data: ".length()));

            WChatSocketEvent event = new WChatSocketEvent(eventJson);

            switch (event.type)
            {
                case WEventType_Unknown:
                    // consume the pending events and status
                    flushEvents();
                    break;

                case WEventType_ReplayStart:
                    replaying = true;
                    break;

                case WEventType_ReplayStop:
                    replaying = false;
                    flushEvents();
                    // After a replay the socket is closed unless LikeCounter is enabled;
                    // disconnect sets DISCONNECTING first, so readLoop ends without restarting.
                    if (!LikeCounter.isEnabled())
                        ChatSocket.this.disconnect();
                    break;

                // An echo of a message sent from this device: the local copy, found by its client
                // id, takes the server's created time and its stored ts is updated.
                case WEventType_MessageMine:
                {
                    Message2 message = WhisperDataAccess.getMessageByMid(Whisper.getAppContext(), event.clientId);
                    if (event.payload.has("created_time")) {
                        message.setCreatedTime(event.payload.optString("created_time"));
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("ts", message.timestamp);
                        WhisperDataAccess.updateMessageByMid(Whisper.getAppContext(), message.messageId, updateValues);
                    }
                }
                    break;

                case WEventType_MessageTheirs:
                    handleIncomingMessage(event);
                    break;

                case WEventType_StatusRead:
                    WhisperRemoteClient.getInstance().onSocketEvent(event);
                    break;

                // Delivery receipts are acknowledged at once, or held until the replay ends.
                case WEventType_StatusDelivered:
                    deliveredEventIds.add(event.eventId);
                    flushEvents();
                    break;

                case WEventType_Ban:
                    // Somebody banned me
                    if (!TextUtils.isEmpty(event.token)) {
                        WhisperDataAccess.deleteConversationByGt(Whisper.getAppContext(), event.token);
                    }
                    break;

                case WEventType_PushCredentials:
                    WhisperAnalytics.trackEvent2("WEventType_PushCredentials");
                    PushRegistrar.fetchToken();
                    break;
            }
        } catch (JSONException e) {
            Logger2.error(TAG, e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Stores a message from another participant when its conversation is known locally and
     * otherwise asks the server for the conversation; on both paths the inbox is flagged to scroll
     * to the top.
     */
    private void handleIncomingMessage(WChatSocketEvent event) {
        Conversation c = WhisperDataAccess.getConversationByGt(Whisper.getAppContext(), event.token);
        if (c != null) {

            // During a migration replay, the conversation is marked as replayed.
            if (Whisper.migrationNeeded && replaying && c.replayed == 0)
                c.replayed = 1;

            deliveredEventIds.add(event.eventId);
            receivedClientIds.add(event.clientId);

            // we have the conversation, proceed to add message
            boolean sendPush;
            // A message for the chat that is currently open is also recorded in ownClientIds and
            // stored without push; for any other chat an in-app notification is offered and push
            // is requested.
            if (ChatState.currentChatId != null && event.token.equals(ChatState.currentChatId))
            {
                ownClientIds.add(event.clientId);
                sendPush = false;
            } else {
                showInAppNotification(c);
                sendPush = true;
            }

            // imageSendEnabled is read before the message is added; when it is false, a
            // received_new_message event carries the group token and the received count.
            boolean refresh = c.imageSendEnabled;
            WhisperDataAccess.addMessageToConversation(Whisper.getAppContext(), event, c, sendPush);
            if (!refresh) {
                Bundle b = new Bundle();
                b.putString("gt", c.groupToken);
                b.putInt("count", c.receivedCount);
                EventBus.dispatchEvent("received_new_message", null, b);
            }

            flushEvents();
        }

        else {
            // no conversation, need to fetch it from server
            if (Whisper.migrationNeeded && replaying)
                event.fromReplay = true;
            // The fetched conversation comes back in the Bundle; a notification is shown only when
            // the callback's flag is true and the conversation is not the open chat.
            WhisperRemoteClient.getInstance().fetchConversationByGroup(event, new WRequestListener() {
                @Override
                public void onComplete(int requestId, boolean isCached, Bundle data) {
                    if (isCached) {
                        if (data != null) {
                            Conversation c = data.getParcelable("conversation");
                            if (c != null && c.groupToken != null && !c.groupToken.equals(ChatState.currentChatId))
                                showInAppNotification(c);
                        }
                    }
                }
            });
        }

        WhisperPreferences.setInboxScrollToTop(true);
        EventBus.publishEvent("scroll_to_top2");
    }

    /**
     * Runs on the executor: closing first leaves the state DISCONNECTED, which connectLoop needs
     * before it starts again.
     */
    private void reconnect() {
        closeSocket();
        connectLoop();
    }

    private void showInAppNotification(Conversation c) {
        if (WhisperPreferences.isNotifyOfChats()) {
            Bundle b = new Bundle();
            b.putParcelable("conversation", c);
            EventBus.dispatchEvent("show_in_app_message_notification", null, b);
        }
    }

    /**
     * Drops any queued close or reconnect in favour of a fresh connect.
     */
    public synchronized void connect() {
        cancelPending();
        connectFuture = executor.submit(connectTask);
    }

    /** Once the PIN is entered the chat may be shown: a socket that is not connected connects. */
    public synchronized void onPinComplete() {
        if (state != ConnectionState.CONNECTED && state != ConnectionState.CONNECTING) {
            connect();
        }
    }

    /**
     * State is set before cancelling, so a running connect loop stops after its current attempt
     * and the read loop exits without restarting.
     */
    public synchronized void disconnect() {
        state = ConnectionState.DISCONNECTING;
        cancelPending();
        disconnectFuture = executor.submit(disconnectTask);
    }

    /**
     * Same ordering as disconnect, but the queued task closes and then reconnects, with the
     * backoff starting again at one second.
     */
    public synchronized void restart() {
        state = ConnectionState.DISCONNECTING;
        cancelPending();
        reconnectFuture = executor.submit(reconnectTask);
    }

    /**
     * Runs on the reader thread of one connection. State is checked before each line so a close
     * ends the loop; a null line is end of stream, and a line reading "0" matches the empty last
     * chunk of a chunked HTTP body. Headers, chunk sizes and other non-data lines are skipped.
     */
    private void readLoop ()
    {
        try {
            for (;;) {
                if (state != ConnectionState.CONNECTED)
                    return;
                String line = reader.readLine();
                if (line == null || line.equals("0"))
                    break;
                if (line.startsWith("data"))
                    handleEventLine(line);
            }
        } catch (IOException e) {
            Logger2.error(TAG, e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Restarts only if the loop ended while still CONNECTED, meaning the server ended the
            // stream or a read failed; a deliberate close has already changed the state.
            if (state == ConnectionState.CONNECTED)
                restart();
        }

    }
}

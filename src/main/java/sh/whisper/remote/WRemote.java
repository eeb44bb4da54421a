/*
 * Wraps the app's HTTP calls behind one lazily created shared object. Most public methods build
 * query or form pairs, or a JSON body, and hand them to WOkHttp with an anonymous CallbackI. Each
 * reply becomes a Bundle passed to a WRequestListener under an int request id from the constants
 * below, and many callbacks also write into local storage through WCore or WPrefs or announce
 * changes on EventBus topics. Failures mostly go through reportFailure, which logs the status,
 * records the exception and notifies the listener. Chat sending and attachment download run
 * blocking HttpURLConnection work on the shared executor, and read receipts are batched through
 * the two pending-id lists.
 */
package sh.whisper.remote;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.WUser;
import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.Message2;
import sh.whisper.data.MyLocation;
import sh.whisper.data.SortComparator;
import sh.whisper.data.W;
import sh.whisper.data.WCore;
import sh.whisper.data.WFeed;
import sh.whisper.data.WPrefs;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.Analytics;
import sh.whisper.ui.WChatFooter;
import sh.whisper.util.MultipartBody;
import sh.whisper.util.Logger2;
import sh.whisper.util.Hashes;
import sh.whisper.util.WUtil;

/**
 * One shared client object, reached through remote(). As a ConnectivityChangeListener it also
 * receives connectivity changes, which it uses to restart retries and the chat socket and to
 * rebroadcast the state to the rest of the app.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class WRemote implements ConnectivityChangeListener {
    private final static String logTag = "WRemote";
    // Bundle key under which updateUserLocation returns, on success, the same MyLocation array it
    // was given.
    private static final String keyLocations = "key_locations";

    // Created on the first remote() call and reused afterwards; the private constructor means
    // remote() is the only place an instance is made.
    private static WRemote instance;
    // Last connectivity state seen by handleConnectivityChange. It starts false, so the first
    // connected callback is treated as a reconnect and triggers the retry and socket restart.
    public boolean isInternetAvailable;
    // Message ids marked read by updateStatuses whose read-status socket events have not come back
    // yet; queueReadStatusUpdateEventAck removes each id as its event arrives and flushes once the
    // list is empty.
    ArrayList<String> pendingReadMids = new ArrayList<>();
    // Event ids of read-status events held back while pendingReadMids is non-empty;
    // sendQueuedReadEvents acks them all in one ack_events call and then clears this list.
    ArrayList<String> queuedReadEventIds = new ArrayList<>();

    // Shared pool for the blocking HttpURLConnection work in chat_message and
    // getMessageAttachment. A cached pool reuses idle threads and starts new ones when none is
    // free, so several sends or downloads can run at the same time.
    public ExecutorService executor = Executors.newCachedThreadPool();

    // Request ids: the methods below pass them as the first argument of
    // WRequestListener.onComplete, so one listener can tell which call finished. list() is the
    // exception and uses the feed type's ordinal instead.
    public final static int POPULAR = 0;
    public final static int LATEST = 1;
    public final static int NEARBY = 2;
    public final static int HEARTS = 3;
    public final static int MINE = 4;
    public final static int LATEST_CATCHUP = 5;
    public final static int REPLIES = 6;
    public final static int FLAG = 7;
    public final static int HEART = 8;
    public final static int W_UPLOAD_WHISPER = 10;
    public final static int IMAGE_SEARCH = 11;
    public final static int REGISTER = 12;
    public final static int REFRESH_WHISPER = 13;
    public final static int LOCATIONS = 14;
    public final static int USERSTATE = 15;
    public final static int CREATE_USER = 16;
    public final static int TTAUTH = 17;
    public final static int USER_SETTINGS_UPDATE = 18;
    public final static int SOCKET = 19;
    public final static int ACTIVITY = 20;
    public final static int CHANGE_NICKNAME = 21;
    public final static int PURCHASE = 22;

    public static final int VALIDATE_PIN = 23;
    public static final int W_CREATE_WHISPER = 24;
    public static final int W_UPLOAD_1 = 25;
    public static final int W_UPLOAD_2 = 26;
    public static final int W_UPLOAD_3 = 27;
    public final static int RESET_PIN = 28;
    public final static int FEATURED = 29;
    public final static int CHAT_MESSAGE = 30;
    public final static int EVENT_ACK = 31;
    public final static int CHAT_IMAGE =32;
    public final static int MESSAGE_STATUS = 33;
    public final static int CHAT_PUSH = 34;
    public final static int CHAT_SOCKET = 35;
    public final static int CONVERSATION = 36;
    public final static int INBOX = 37;
    public static final int BAN_CONVERSATION = 38;
    public static final int TOPICS = 39;
    public static final int SEARCH = 40;
    public static final int FOLLOW = 41;
    public static final int FOLLOWING = 42;
    public static final int SHORTURL = 43;
    public static final int TOPICS_FROM_TEXT = 44;
    public static final int FEATURED_FEEDS = 45;
    public static final int CATEGORIES = 46;
    public static final int TRACK = 46;

    public static final int RELATED = 47;

    public static final int GROUPS = 48;

    public static final int EVAL_VERSION = 49;
    public static final int FEED_SUBSCRIBE_VIA_LOCATION = 50;

    public static final int DELETE_CONVERSATION = 52;
    public static final int FEED_INVITATION = 53;
    public static final int INVITATION_FROM_WHISPER = 54;
    public static final int USER_PROP = 55;
    public static final int FETCH_HEADER_PIN = 56;
    public static final int FB_SHARE = 57;

    public static final int W_NEW_UID_REQUEST = 58;
    public static final int W_AUTH_REQUEST = 59;
    public static final int W_UPDATE_PUBLIC_KEY_REQUEST = 60;
    public static final int WHISPER_EXISTS = 61;
    public static final int CONVERSATIONS = 62;
    public static final int MIGRATE = 63;
    public static final int BULK_REMOVE_FROM_CROSSED_PATHS = 64;
    public static final int USER_FEEDS = 65;
    public static final int SIGNIFICANT_PLACES = 66;
    public static final int PLACES_SEARCH_AUTOCOMPLETE = 67;
    public static final int PLACES_FEED_DATA = 68;
    public static final int CREATE_PLACES = 69;
    public static final int FEED_REQUEST_NOTIFICATION = 70;
    public static final int USER_LOCATION = 71;
    public static final int USER_SETTINGS = 72;
    public static final int STORIES = 73;
    public static final int RATE_CHAT = 74;
    public static final int FETCH_PROFILE = 75;
    public static final int UPDATE_ACCEPTED = 76;
    public static final int GIPHY_SEARCH = 77;
    public static final int GIPHY_SEARCH_TRANSLATE = 78;
    public static final int GIPHY_TRENDING_FEED = 79;
    public static final int GIPHY_DEFAULT_SEARCH = 80;
    public static final int MESSAGE_ATTACHMENT = 81;
    public static final int GIPHY_DEFAULT_SEARCH_NOP = 82;
    public static final int POLL_VOTE = 83;
    public static final int FEED_SUBSCRIBERS = 84;
    public static final int FEEDS_SEARCH = 85;
    public static final int FEED_CREATE = 86;
    public static final int FEED_UPDATE = 87;
    public static final int FEEDS_FLAG = 88;
    public static final int ADD_WHISPER_TO_GROUP = 90;
    public static final int REMOVE_WHISPER_FROM_GROUP = 89;
    public static final int PAGE_GROUP_SEARCH = 91;
    public static final int REPLY_POPUP = 92;
    public static final int MEDIA_SEARCH = 93;
    public static final int SHARE_LINK = 94;
    public static final int HEARTBEAT = 95;
    public static final int WHISPER_IMAGE = 96;
    public static final int HEADER_LIST = 97;
    public static final int GET_JSON = 98;
    public static final int USER_TOKEN = 102;
    public static final int VALIDATE = 103;

    public static final int SUCCESS_CODE = 0;
    public static final int FAIL_CODE = 1;

    // String keys shared by outgoing parameters and result Bundles; for example SCROLL_ID names
    // both the paging parameter sent by activity and the Bundle entry returned to its listener.
    public static final String TYPE = "type";
    public static final String SORT = "sort";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String LIMIT = "limit";
    public static final String UID = "uid";
    // Host prefixed onto the heartbeat URL in trackHeartbeart. It is public and not final, so it
    // can be reassigned at runtime and later heartbeats follow the new value.
    public static String WEAVER_BASE = "metrics.example";
    public static final String W_CHAT_BASE = "chat-api.example";
    public static final String W_CID = "conversation_id";
    public static final String W_NONCE = "nonce";
    public static final String W_PIN = "pin";
    public static final String W_UID = "uid";
    public static final String W_HEADER_PIN = "header_pin";
    public static final int HTTP_TIMEOUT_MILLIS = 10000;
    // Upper bound on tt_auth attempts in chat_message; interrupted waits for the uid do not count
    // against it, so the loop can run more than three times in total.
    public static final int MAX_RETRIES = 3;
    public static final int W_CHAT_PORT = 443;
    public static final String BAND = "band";
    public static final String ERROR = "error";
    public static final String RESPONSE_BODY = "response_body";
    public static final String RESPONSE_CODE = "rc";
    public static final String W_AUTH_TOKEN = "auth_token";
    public static final String SCROLL_ID = "scroll_id";
    public static final String WID = "wid";
    public static final String RADIUS = "radius";
    public static final String RATING = "rating";
    public static final String FEED_ID = "feed_id";
    public static final String CONVO_OPERATION_BAN = "block";
    public static final String CONVO_OPERATION_DELETE = "delete";
    private static final String defaultWBase = "prod-android.api.example";
    private static final String stagingBase = "staging.api.example";
    private static final String passwordKey = "password";
    private static final String facebookGraphBase = "graph.facebook.com";
    private static final String upToWidKey = "up_to_wid";
    private static final int retryLimit = 5;

    public static final String SME = "sme";

    // Host prefixed onto the URLs of categories, featuredFeeds, getUserSettings, pollVote,
    // shortUrl, stories, updateUserLocation, updateUserSettings and the tt_auth calls in
    // chat_message and ttauth_sync; other calls pass a bare path to WOkHttp. Public and not final,
    // so reassigning it moves all of those calls at once.
    public static String W_BASE = "prod-android.api.example";
    // Scroll id substituted by pageGroupSearchResults and searchFeeds when the reply carries no
    // scroll_id, so the listener always receives some scroll value.
    public static final String END_OF_FEED = "end_of_feed";
    // Bundle flag on feed_subscription_status_changed events saying whether the subscribe or
    // unsubscribe request succeeded; failure events carry only this flag.
    public static final String CALL_SUCCESS = "call_success";
    public static final String INCLUDE_ME2 = "include_me2";
    public static final String LAST_SEARCH_TERM = "last_search_term";
    public static final String RESET = "reset";
    public static final String QUERY_TYPE = "query_type";
    public static final String MEDIA_LAB_BASE = "apps.example";
    // Bundle key for the HTTP status on createFeed, updateFeed and updateUserSettings failures; it
    // is set only when the error carries a network response.
    public static final String KEY_STATUS_CODE = "status_code";
    public static final String KEY_DATA = "data";

    // Runs once, from remote(). It primes ConnectionChecker with the app context and registers the
    // Version and User-Agent headers with WOkHttp before any instance method of this class can
    // send a request.
    private WRemote() {
        ConnectionChecker.isConnected(Whisper.getAppContext());
        WOkHttp.addExtraHeader("Version", "android_" + Whisper.versionName);
        WOkHttp.addExtraHeader("User-Agent", System.getProperty("http.agent"));
    }

    // Returns the shared instance, constructing it on the first call and returning the same object
    // on every later call.
    public static WRemote remote() {
        if (instance == null) {
            instance = new WRemote();

        }
        return instance;
    }

    // Callbacks that route results through here may be given a null listener; the result is then
    // silently dropped instead of throwing.
    static void notifyListener(WRequestListener listener, int requestId, boolean success, Bundle data) {
        if (listener != null) {
            listener.onComplete(requestId, success, data);
        }
    }

    // Shared by image_search and image_suggest. Each entry of the images array becomes a
    // two-element array, thumbnail then url, collected under key l. The next scroll id goes under
    // ll only for non-suggest URLs. Parse errors and network errors both end in reportFailure with
    // IMAGE_SEARCH.
    private void requestImageResults(final String url, final List<NameValuePair> params, final WRequestListener listener) {
        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    JSONArray resultsArray = responseObject.optJSONArray("images");
                    String scrollId = responseObject.optString("scroll_id");
                    // A reply missing the images array or the scroll id returns here with no
                    // callback at all, so the listener hears neither success nor failure.
                    if (resultsArray == null || TextUtils.isEmpty(scrollId)) {
                        return;
                    }

                    int length = resultsArray.length();
                    ArrayList<String[]> results = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject resultJson = resultsArray.getJSONObject(i);
                        String[] res = new String[2];
                        res[0] = resultJson.optString("thumbnail");
                        res[1] = resultJson.optString("url");
                        if (res[0] != null && res[1] != null) {
                            results.add(res);
                        }
                    }

                    Bundle data = new Bundle();
                    data.putSerializable("l", results);
                    // The URL tells the two callers apart: image_suggest uses
                    // /search_images/suggest/, so only image_search results carry the scroll id
                    // under ll for paging.
                    if (!url.contains("suggest")) {
                        data.putString("ll", scrollId);
                    }

                    notifyListener(listener, IMAGE_SEARCH, true, data);
                } catch (JSONException e) {
                    reportFailure(url, e, listener, IMAGE_SEARCH, false, null);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, IMAGE_SEARCH, false, null);
            }
        });
    }

    // Static generic feed fetch. The listener's request id is type.ordinal() rather than one of
    // the constants above. On success the raw body is passed through unparsed with rc 200, the
    // echoed wid if one was sent, and the reset flag; on failure the Bundle holds only the status.
    public static void list(final String url, List<NameValuePair> params, final boolean reset,
                            final W.WType type, final WRequestListener listener, Object requestTag) {
        // The first WID pair in params, if any, is echoed back under WID in the success Bundle;
        // with null params or no WID pair nothing is echoed.
        String wid = null;
        if (params != null) {
            for (NameValuePair pair : params) {
                if (pair.getName().equals(WID)) {
                    wid = pair.getValue();
                    break;
                }
            }
        }

        final String requestWid = wid;
        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle data = new Bundle();
                // rc is stamped as 200 locally on every success rather than read from the
                // response.
                data.putInt("rc", 200);
                data.putString(RESPONSE_BODY, response);
                if (requestWid != null) {
                    data.putString(WID, requestWid);
                }
                data.putBoolean(RESET, reset);
                notifyListener(listener, type.ordinal(), true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                // The status extracted from the error travels in the failure Bundle as rc, and
                // reportFailure logs it again with the url.
                int rc = WOkHttp.getResponseCode(error);
                Bundle data = new Bundle();
                data.putInt("rc", rc);
                reportFailure(url, error, listener, type.ordinal(), false, data);
            }
        }, requestTag);
    }

    // Fetches the user activity page. A non-null scrollId continues from a previous page, and the
    // next scroll id returns under SCROLL_ID, null when absent. intersection_count updates the
    // stored crossed-paths count as a side effect. Success is reported even when the body cannot
    // be parsed; the response value then falls back as traced below.
    public void activity(String scrollId, final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        if (scrollId != null) {
            params.add(new BasicNameValuePair(SCROLL_ID, scrollId));
        }

        final String url = "/user/activity";
        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle data = new Bundle();
                // Defaults to an empty array, so a body with no notifications key yields "[]"
                // unless the bare-array case below applies.
                String notifications = "[]";
                String scrollId = null;
                JSONObject json;

                try {
                    json = new JSONObject(response);
                    if (json.has(SCROLL_ID)) {
                        scrollId = json.getString(SCROLL_ID);
                    }

                    if (json.has("notifications")) {
                        JSONArray jNotifications = json.getJSONArray("notifications");
                        notifications = jNotifications.toString();
                    }

                    // Update the crossed-paths count, if it is there
                    if (json.has("intersection_count")) {
                        int n = json.getInt("intersection_count");
                        WPrefs.setCrossedPathsCount(n);
                    }

                    // Pass along the ad units, if any
                    if (json.has("ad_units")) {
                        JSONArray jAdsUnits = json.optJSONArray("ad_units");
                        // Ad units are passed on only when the array exists and is non-empty; an
                        // empty array leaves the ad_unit key out entirely.
                        if (jAdsUnits != null && jAdsUnits.length() > 0) {
                            data.putString("ad_unit", jAdsUnits.toString());
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only recorded; the method still goes on to report success
                    // with whatever was read before the error.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Return the notifications, unless the response is itself a bare array
                if (!"[]".equals(notifications) || !response.startsWith("[")) {
                    response = notifications;
                }

                data.putString("response", response);
                data.putString(SCROLL_ID, scrollId);

                notifyListener(listener, ACTIVITY, true, data);

            }
            @Override
            public void onFailure(VolleyError error) {
                int rc = WOkHttp.getResponseCode(error);
                Logger2.e(logTag, "VolleyError: " + executor + " status=" + rc + " on " + url);
                notifyListener(listener, ACTIVITY, false, null);
                Analytics.trackEvent("Failed to get User Activity");
            }
        });
    }

    public void ack_events(List<String> eventIds, final WRequestListener listener) {
        // Copies the list first, so the caller may clear or reuse its own list right after the
        // call without affecting the request.
        List<String> events = new ArrayList<>(eventIds);
        Logger2.d(logTag, "ack_events running...events.size = "+ events.size());
        // An empty list sends nothing and never calls the listener.
        if (events.size() > 0) {
            final String url = WPrefs.remoteMessagingServerAddress() + "/v1/events/ack";
            List<NameValuePair> formData = new ArrayList<>();
            // Event ids are sent as one comma-joined field, so ids e1 and e2 become "e1,e2" in a
            // single post.
            String eventsString = TextUtils.join(",", events);
            formData.add(new BasicNameValuePair("events", eventsString));
            // The Authorization header is registered with WOkHttp for the messaging server name
            // before each post, picking up whatever WUser.ttlogin() returns at this moment.
            WOkHttp.addExtraHeader(WPrefs.remoteMessagingServerName(), "Authorization",
                    "Basic " + WUser.ttlogin());
            WOkHttp.post(url, null, null, formData,
                    false, 0, new CallbackI<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Both outcomes use request id CHAT_SOCKET with no data; the failure
                            // branch also reports the status as a messaging error.
                            notifyListener(listener, CHAT_SOCKET, true, null);
                        }
                        @Override
                        public void onFailure(VolleyError error) {
                            int rc = WOkHttp.getResponseCode(error);
                            WRequest.sendMessagingError("v1/events/ack", rc);
                            Logger2.e(logTag, "VolleyError: " + error + " status=" + rc
                                    + " on " + url);
                            notifyListener(listener, CHAT_SOCKET, false, null);
                        }
                    });
        }
    }

    // Posts the whisper into a feed. On success it marks the feed subscribed with the largest sort
    // value, stores it through WCore.addFeed, notifies the listener and then publishes
    // fragment_feed_lists_updated with the feed id.
    public void addThisWhisperAndJoinTheGroup(String wid, final WFeed feed, final WRequestListener listener) {
        // A null feed or an empty feed id returns at once with no request and no listener call.
        if (feed != null && !TextUtils.isEmpty(feed.getFeedId())) {
            List<NameValuePair> formData = new ArrayList<>();
            formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
            formData.add(new BasicNameValuePair(WID, wid));
            formData.add(new BasicNameValuePair(FEED_ID, feed.getFeedId()));

            WOkHttp.post("/feeds/add", null, formData, new CallbackI<String>() {
                @Override
                public void onResponse(String response) {
                    feed.setSubscribed(true);
                    // Long.MAX_VALUE is the same sort value feedSubscribe assigns to a newly
                    // joined feed.
                    feed.setSort(Long.MAX_VALUE);
                    WCore.addFeed(feed, true);
                    notifyListener(listener, ADD_WHISPER_TO_GROUP, true, null);
                    Bundle data = new Bundle();
                    data.putString(FEED_ID, feed.getFeedId());
                    EventBus.publish("fragment_feed_lists_updated", null, data);
                }

                @Override
                public void onFailure(VolleyError error) {
                    notifyListener(listener, ADD_WHISPER_TO_GROUP, false, null);
                }
            });
        }
    }

    // Blocks each conversation locally through WCore before the request is sent, so the local
    // block remains even if the server call fails. At least one conversation is required: with
    // none, cids stays empty and the substring trim below throws. The reason text is sent as
    // given.
    public void blockConversations(String reason, final WRequestListener listener,
                                   boolean isLive, final Conversation... conversations) {
        String cids = "";

        for (Conversation c : conversations) {
            cids += c.convId + ",";
            WCore.blockConversation(Whisper.getAppContext(), c.groupToken);
        }

        // Drops the final comma: conversation ids 11 and 12 build "11,12," which becomes "11,12".
        cids = cids.substring(0, cids.length() - 1);

        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair("action", CONVO_OPERATION_BAN));
        formData.add(new BasicNameValuePair("reason", reason));
        formData.add(new BasicNameValuePair("cids", cids));

        final String url ="/messaging/conversations/delete";
        WOkHttp.post(url, null, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, BAN_CONVERSATION, true, null);
            }
            @Override
            public void onFailure(VolleyError error) {
                int rc = WOkHttp.getResponseCode(error);
                // The block failure is reported under its own error label with the path and status
                // before the listener hears false.
                WRequest.sendError("Block Conversation Failed", "messaging/conversations/delete", rc);
                Logger2.e(logTag, "VolleyError: " + error + " status=" + rc + " on "
                        + url);
                notifyListener(listener, BAN_CONVERSATION, false, null);
            }
        });
    }

    // Consumes widsList: it is emptied from the end, at most ten wids per POST to /user/xp_hide,
    // and the listener fires once per batch rather than once overall. For 23 wids that is three
    // requests of 10, 10 and 3 wids and three onComplete calls. A null list gives one failure
    // callback; an empty list gives none.
    public void bulkRemoveFromCrossedPaths(ArrayList<String> widsList, final WRequestListener listener) {
        if (widsList != null) {
            while (widsList.size() > 0) {
                // Send the wids in batches of at most 10
                StringBuilder wids = new StringBuilder(widsList.remove(widsList.size() -1));
                // i starts at 1 because the builder already holds the first wid of the batch,
                // keeping each batch at ten wids at most.
                for (int i = 1; i < 10 && widsList.size() > 0; i++) {
                    wids.append(",").append(widsList.remove(widsList.size() - 1));
                }
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("wids", wids.toString()));
                WOkHttp.post("/user/xp_hide", null, params, new CallbackI<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onComplete(BULK_REMOVE_FROM_CROSSED_PATHS, true, null);
                    }
                    @Override
                    public void onFailure(VolleyError error) {
                        WOkHttp.LogVolleyError(error, "/user/xp_hide");
                        if (listener != null)
                            listener.onComplete(BULK_REMOVE_FROM_CROSSED_PATHS, false, null);
                    }
                });
            }
        } else {
            if (listener != null) {
                listener.onComplete(BULK_REMOVE_FROM_CROSSED_PATHS, false, null);
            }
        }
    }

    // Accepts two reply shapes: an array whose first element holds items, or an object holding
    // items directly. The array shape is tried first and, on JSONException, the object shape; only
    // when both fail is it a failure. Each item becomes a WTopic WFeed under categories.
    public void categories(final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        final String url = W_BASE + "/categories/" + Whisper.getCurrentUid();
        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray categoryArray = new JSONArray(response).getJSONObject(0).getJSONArray("items");
                    int length = categoryArray.length();
                    ArrayList<WFeed> categories = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        categories.add(new WFeed(W.WType.WTopic, categoryArray.getJSONObject(i)));
                    }

                    Bundle data = new Bundle();
                    data.putParcelableArrayList("categories", categories);
                    notifyListener(listener, CATEGORIES, true, data);
                }
                catch (JSONException e) {
                    // Fallback for the object-shaped reply, parsed the same way as the array shape
                    // above.
                    try {
                        JSONArray categoryArray = new JSONObject(response).getJSONArray("items");
                        int length = categoryArray.length();
                        ArrayList<WFeed> categories = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            categories.add(new WFeed(W.WType.WTopic, categoryArray.getJSONObject(i)));
                        }

                        Bundle data = new Bundle();
                        data.putParcelableArrayList("categories", categories);
                        notifyListener(listener, CATEGORIES, true, data);
                    } catch (JSONException e1) {
                        reportFailure(url, e1, listener, CATEGORIES, false, null);
                    }
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, CATEGORIES, false, null);
            }
        });
    }

    // Single failure funnel. Only a VolleyError carries a status, logged through
    // WOkHttp.LogVolleyError; other exceptions such as parse errors report -1. The exception goes
    // to Crashlytics and the url and status to analytics, then the listener receives callSucess,
    // false at every call site in this class, and the given Bundle, which may be null.
    private static void reportFailure(String url, Exception e,
                                      WRequestListener listener, int requestCode,
                                      boolean callSucess, Bundle data) {
        int statusCode = -1;
        if (e instanceof VolleyError) {
            statusCode = WOkHttp.LogVolleyError((VolleyError) e, url);
        }
        FirebaseCrashlytics.getInstance().recordException(e);
        Analytics.trackNetworkRequestFailureEvent(url, statusCode);
        notifyListener(listener, requestCode, callSucess, data);
    }

    // Sends one chat message, as JSON text or a multipart image, to the messaging server. Offline
    // it marks the local row for retry and fails at once with rc -1. Otherwise it runs on
    // executor: fetch credentials if no login is cached, POST, then update the conversation and
    // message rows. The listener is called directly, so it must not be null, and online results
    // arrive on the executor thread.
    public void chat_message(final Message2 message, final Conversation conversation,
                             final Bitmap b, final WRequestListener listener) {
        Logger2.d(logTag,"message: " + message.text + " id: " + message.localId);

        // Without a data connection, mark the message for retry and exit
        if (!ConnectionChecker.isConnected(Whisper.getAppContext())) {
            // retry=1 marks the local row for a later resend; ts is stamped only when the message
            // has none, so an existing timestamp is left unchanged.
            ContentValues cv = new ContentValues();
            if (message.timestamp == 0) {
                cv.put("ts", System.currentTimeMillis());
            }
            cv.put("retry", 1);
            WCore.updateM(Whisper.getAppContext(), message.localId, cv);

            Bundle messageBundle = new Bundle();
            messageBundle.putParcelable("message", message);
            messageBundle.putInt("rc", -1);
            // The offline failure uses rc -1, a value no HTTP status can take, so the listener can
            // tell it apart from a server answer.
            listener.onComplete(CHAT_MESSAGE, false, messageBundle);
            Analytics.trackMessageFailedEvent(-1, message.isImage);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // Credentials are fetched only when no login is cached; after the loop the POST
                // goes ahead whether or not they were obtained.
                if (WUser.ttlogin() == null) {
                    String url = W_BASE + "/messaging/conversations/tt_auth";
                    WRequest request;
                    // no tt login - just request it
                    int attempt = 0;
                    while (attempt < MAX_RETRIES) {
                        try {
                            // Blocks until a uid exists, since the tt_auth query needs it; an
                            // interruption is handled below and does not use up an attempt.
                            RemoteSetup.waitForUid();
                            request = new WRequest(url, WUtil.buildQueryString("uid", Whisper.getCurrentUid()));
                            HttpURLConnection huc = request.connect();
                            int rc = huc.getResponseCode();
                            if (rc == 200) {
                                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                                // Only the first line of the body is read and parsed as JSON.
                                String response = br.readLine();
                                Logger2.d(logTag, "chat_message tt_auth response received");
                                JSONObject j = new JSONObject(response);
                                // Each credential part is stored only when its key is present, so
                                // a partial reply updates only some of the three values.
                                if (j.has("tt_key")) {
                                    WUser.setTTKey(j.getString("tt_key"));
                                }

                                if (j.has("tt_secret")) {
                                    WUser.setTTSecret(j.getString("tt_secret"));
                                }

                                if (j.has("tt_token")) {
                                    WUser.setTTToken(j.getString("tt_token"));
                                }

                                // A 200 ends the loop after storing; every other status falls
                                // through, is reported and counts as one attempt.
                                huc.disconnect();
                                break;
                            }
                            WRequest.sendMessagingError("messaging/conversations/tt_auth", rc);
                            huc.disconnect();
                        } catch (InterruptedException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Logger2.e(logTag,
                                    "/messaging/conversations/tt_auth interrupted while waiting for UID Exception: "
                                            + e);
                            Analytics.trackEvent(
                                    "/messaging/conversations/tt_auth interrupted while waiting for UID");
                            // an interrupted wait does not use up an attempt
                            continue;
                        } catch (Exception e1) {
                            // Other failures, such as I/O or JSON errors, are recorded and count
                            // as an attempt, unlike interruptions.
                            FirebaseCrashlytics.getInstance().recordException(e1);
                        }
                        attempt++;
                    }
                }
                String message_type;
                String jsonBody = "";
                MultipartBody body = null;
                // Image messages use a multipart body with an empty text body and the bitmap under
                // attachment; text messages use a JSON object. Both carry ttl 2880, the multipart
                // one as a form string and the JSON one as a number.
                if (message.isImage) {
                    body = new MultipartBody();
                    body.addFormField("body", "");
                    body.addFormField("recipient", message.groupToken);
                    body.addFormField("ttl", "2880");
                    body.addBitmap("attachment", b);
                    // The Content-Type carries the body's boundary, which multipart form data
                    // needs so the parts can be split on the receiving side.
                    message_type = "multipart/form-data; Boundary=" + body.boundary;
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("recipient", message.groupToken);
                        json.put("ttl", 2880);
                        json.put("body", message.text);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    jsonBody = json.toString();
                    Logger2.i(logTag, "post: " + jsonBody);
                    message_type = "application/json";
                }

                String sEndpoint = "https://" + WPrefs.remoteMessagingServerAddress()
                        + "/v1/message?response_format=message";
                try {
                    URL url = new URL(sEndpoint);
                    // The connection is wrapped by Firebase Performance instrumentation; the cast
                    // to HttpsURLConnection holds because the endpoint is built with an https
                    // scheme.
                    HttpsURLConnection postConnection =
                            (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    postConnection.setRequestProperty("Content-Type", message_type);
                    postConnection.setInstanceFollowRedirects(true);
                    postConnection.setRequestProperty("Authorization",
                            "Basic " + WUser.ttlogin());
                    postConnection.setRequestProperty("Host", WPrefs.remoteMessagingServerAddress());
                    postConnection.setRequestMethod("POST");
                    postConnection.setDoOutput(true);
                    Logger2.i(logTag, "SENDING: " + postConnection.toString());
                    // Opening the output stream sends the request headers, so every
                    // setRequestProperty call must come before this line.
                    BufferedOutputStream wr = new BufferedOutputStream(postConnection.getOutputStream());
                    if  (body != null) {
                        body.writeTo(wr);
                    } else {
                        wr.write(jsonBody.getBytes());

                    }
                    // A close failure means the body may not have been fully written, so the row
                    // is marked for retry; execution still goes on to read the status.
                    try {
                        wr.close();
                    } catch (Exception e) {
                        ContentValues cv = new ContentValues();
                        if (message.timestamp == 0) {
                            cv.put("ts", System.currentTimeMillis());
                        }
                        cv.put("retry", 1);
                        WCore.updateM(Whisper.getAppContext(), message.localId, cv);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Logger2.e(logTag, "exception: " + e);
                    }
                    // 2xx and 403 are not marked for retry; any other status of 300 or more sets
                    // retry and is tracked, and all but 404 are also reported as messaging errors.
                    // Example: 500 gives retry, tracked and reported; 404 gives retry and tracked,
                    // not reported.
                    int rc = postConnection.getResponseCode();
                    Logger2.i(logTag, "RC: " + rc);
                    if (rc >= 300 && rc != 403) {
                        ContentValues cv = new ContentValues();
                        if (message.timestamp == 0) {
                            cv.put("ts", System.currentTimeMillis());
                        }
                        cv.put("retry", 1);
                        WCore.updateM(Whisper.getAppContext(), message.localId, cv);

                        Analytics.trackMessageFailedEvent(rc, message.isImage);

                        // 404s are not reported as messaging errors
                        if (rc != 404) {
                            WRequest.sendMessagingError("v1/message?response_format=message", rc);
                        }
                    }

                    // The new server message id comes from this response header; a reply without
                    // it counts as a failure below even with a 2xx status.
                    String mid = postConnection.getHeaderField("TT-X-Message-Id");
                    // 404 skips reading the body entirely and reports failure with rc 404.
                    if (rc == 404) {
                        Logger2.e(logTag, "CHAT MESSAGE 404");
                        success = false;
                    } else {
                        // For error statuses other than 404, such as 403 or 500,
                        // HttpURLConnection.getInputStream throws, which lands in the outer catch
                        // and reports failure without rc.
                        BufferedReader br = new BufferedReader(new InputStreamReader(postConnection.getInputStream()));
                        String response = br.readLine();
                        String ts = null;
                        JSONObject reply = null;
                        if (response != null) {
                            // The reply object sits two levels deep in the body; a null body
                            // leaves reply and ts null, and the message keeps its local timestamp.
                            reply = new JSONObject(response).getJSONObject("tigertext_api").getJSONObject("reply");
                        }

                        if (reply != null) {
                            Logger2.i(logTag, "got JSON: " + reply.toString());
                            // getString throws when created_time is missing, which sends control
                            // to the outer catch and skips all row updates.
                            ts = reply.getString("created_time");
                        }

                        if (!TextUtils.isEmpty(ts)) {
                            message.setCreatedTime(ts);
                            Logger2.d(logTag, "got ts from TT as: " + message.timestamp + ", current local millis: " + System.currentTimeMillis());
                        }

                        // Read after setCreatedTime, so the stored ts is the server time whenever
                        // one was returned.
                        String messageTs = String.valueOf(message.timestamp);
                        ContentValues mcv = new ContentValues();
                        // Image messages show a localized placeholder as the conversation preview,
                        // chosen by whether the message is the user's own.
                        if (message.isImage) {
                            String imText = (message.mine) ? Whisper.getAppContext().getResources().getString(R.string.attachment_mine) :
                                    Whisper.getAppContext().getString(R.string.attachment_theirs);
                            conversation.lastMessage = imText;
                        }
                        else {
                            conversation.lastMessage = message.text;
                        }
                        mcv.put("lm", conversation.lastMessage);
                        conversation.timestamp = message.timestamp;
                        mcv.put("ts", conversation.timestamp);

                        // Sent messages are counted only while image sending is still off; once
                        // canSendImages() is true the conversation row also gets
                        // image_send_enabled=1.
                        if(mid != null && !conversation.imageSendEnabled)
                        {
                            conversation.sentCount += 1;
                            if (conversation.canSendImages())
                            {
                                mcv.put("image_send_enabled", 1);
                            }
                            mcv.put("sent_count", conversation.sentCount);
                        }

                        // The conversation preview and timestamp are written for every reply that
                        // reaches this branch, including replies that lack a message id.
                        WCore.updateC(Whisper.getAppContext(), message.groupToken, mcv);

                        if (mid != null) {
                            message.messageId = mid;
                            ContentValues mc = new ContentValues();
                            // The sent bitmap is saved under chatDir, named by the new message id,
                            // as JPEG at quality 100, and the row is flagged hasimage.
                            if (message.isImage) {
                                File f = new File(WUtil.chatDir, mid);
                                BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(f));
                                b.compress(Bitmap.CompressFormat.JPEG, 100, bo);
                                bo.flush();
                                bo.close();
                                mc.put("hasimage", 1);
                            }
                            mc.put("mid", mid);
                            mc.put("sent", 1);
                            mc.put("retry", 0);
                            mc.put("ts", messageTs);
                            // Clears retry and records mid, sent and the server timestamp on the
                            // local row.
                            WCore.updateM(Whisper.getAppContext(), message.localId, mc, true);
                            success = true;
                        } else {
                            // A reply without a message id marks the row for retry but still
                            // stores the new timestamp.
                            success = false;
                            Logger2.e(logTag, "rc" + postConnection.getResponseCode());
                            ContentValues mc = new ContentValues();
                            mc.put("retry", 1);
                            mc.put("ts", messageTs);
                            WCore.updateM(Whisper.getAppContext(), message.localId, mc);
                            Logger2.e(logTag, "rc: " + rc);
                            Analytics.trackMessageFailedEvent(rc, message.isImage);
                        }
                    }
                    postConnection.disconnect();
                    Bundle data = new Bundle();
                    data.putParcelable("message", message);
                    data.putInt("rc", rc);
                    // The only place success can reach the listener, together with the message and
                    // the HTTP rc.
                    listener.onComplete(CHAT_MESSAGE, success, data);
                } catch (Exception e) {
                    // Any exception on the online path reports with whatever success holds at that
                    // point, and without rc in the Bundle.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Bundle data = new Bundle();
                    data.putParcelable("message", message);
                    listener.onComplete(CHAT_MESSAGE, success, data);
                }
            }
        };

        // The whole online path runs on the shared executor, so chat_message itself returns
        // immediately.
        executor.execute(runnable);

    }

    // Compares this build's versionCode with a hosted version.json. Banned wins over out-of-date;
    // both set Whisper.outdated and report version_action. Example: build 100 with current 105 and
    // banned [98] gives out_of_date, while build 98 gives banned. A build that is current and not
    // banned gets no callback at all.
    public void checkVersion(final WRequestListener listener) {
        final Integer versionCode = Whisper.versionCode;

        WOkHttp.get(WhisperRemoteClient.S3_HOST + "/android.app.example/version.json",
                new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Integer latestVersion;
                String latestVersionDescription;
                ArrayList<Integer> bannedVersions = new ArrayList<>();
                try {
                    JSONObject version = new JSONObject(response);
                    // optInt defaults to 0, so a missing version_code never marks a build with a
                    // positive code as outdated.
                    latestVersion = version.getJSONObject("current_version").optInt("version_code", 0);
                    latestVersionDescription = version.getJSONObject("current_version").optString("version_desc");

                    // banned_versions must be present: without it getJSONArray throws and the
                    // whole check ends in reportFailure before any comparison.
                    JSONArray temp = version.getJSONArray("banned_versions");
                    for (int i = 0; i < temp.length(); i++) {
                        bannedVersions.add(temp.optInt(i, 0));
                    }

                    Logger2.d(logTag, "getVersions() latestVersion: " + latestVersion);
                    Logger2.d(logTag, "getVersions() latestVDesc: " + latestVersionDescription);
                    Logger2.d(logTag, "getVersions() bannedVersions: " + bannedVersions.toString());

                    // List.contains compares with Integer.equals, so the boxed versionCode matches
                    // listed codes by value.
                    if (bannedVersions.contains(versionCode)) {
                        Whisper.outdated = true;
                        Bundle data = new Bundle();
                        data.putString("version_action", "banned");
                        notifyListener(listener, EVAL_VERSION, true, data);

                        Analytics.trackEvent("Banned version",
                                new BasicNameValuePair("current version",versionCode.toString()));

                    }
                    else if (versionCode < latestVersion) {
                        Whisper.outdated = true;
                        Bundle data = new Bundle();
                        data.putString("version_action", "out_of_date");
                        // Only the out-of-date case carries the description text of the current
                        // version.
                        data.putString("version_desc", latestVersionDescription);
                        notifyListener(listener, EVAL_VERSION, true, data);

                        Analytics.trackEvent("Out of date version",
                                new BasicNameValuePair("current version",versionCode.toString()));

                    }
                } catch (Exception e) {
                    reportFailure(WhisperRemoteClient.S3_HOST + "/android.app.example/version.json", e, listener,
                            EVAL_VERSION, false, null);
                }
            }
                    @Override
                    public void onFailure(VolleyError error) {
                        int rc = WOkHttp.getResponseCode(error);
                        Analytics.trackEvent("Could not get versions from server",
                                new BasicNameValuePair("response_code", String.valueOf(rc)));
                        Logger2.e(logTag, "Could not get version data from server");
                        // A network failure reports false with no data and skips reportFailure,
                        // tracking the status under its own event instead.
                        notifyListener(listener, EVAL_VERSION, false, null);
                    }
                });
    }

    // Syncs the conversation list. Stub conversations that are new locally are inserted with one
    // unread incoming message; everything else goes to WCore.processCs2 in one batch. The first
    // card's ad unit, with its position added, is passed back under ad_unit, and rc 200 marks
    // success.
    public void conversations(final WRequestListener listener) {
        Logger2.v(logTag,"conversations()...");
        final String url = "/messaging/conversations_v2";
        WOkHttp.get(url, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject conversationsObject = new JSONObject(response);
                    JSONArray threads = conversationsObject.getJSONArray("conversations");
                    int length = threads.length();
                    ArrayList<Conversation> cs = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject conversation = threads.getJSONObject(i).getJSONObject("conversation");
                        // Keep conversations in server order
                        conversation.put("ts", length - i);
                        Conversation cc = new Conversation(conversation);

                        // We are adding a stub conversation if the convo does not exist
                        if (cc.isStubConversation && !TextUtils.isEmpty(cc.message)) {
                            if (WCore.getCfromToken(Whisper.getAppContext(), cc.groupToken) == null) {
                                cc.lastMessage = cc.message;
                                cc.unreadCount = 1;
                                cc.timestamp = System.currentTimeMillis();

                                // The new row id links the inserted message to its conversation.
                                cc.rowId = WCore.addC(Whisper.getAppContext(), cc);
                                Message2 cm = new Message2();
                                cm.mine = false;
                                cm.unread = true;
                                cm.senderToken = WPrefs.tttoken();
                                cm.timestamp = WCore.getCurrentMessageTime(cc.groupToken);
                                cm.text = cc.message;
                                cm.conversationId = cc.rowId;
                                cm.groupToken = cc.groupToken;
                                WCore.addM(Whisper.getAppContext(), cm);
                            } else
                            {
                                cs.add(cc);
                            }
                        }

                        else
                            cs.add(cc);
                    }
                    // processCs2 is skipped for an empty batch, for example when every entry was a
                    // new stub.
                    if (!cs.isEmpty())
                        WCore.processCs2(Whisper.getAppContext(), cs);

                    Bundle b = new Bundle();

                    if (conversationsObject.has("cards")) {
                        JSONArray jAdUnit = conversationsObject.optJSONArray("cards");
                        if (jAdUnit != null && jAdUnit.length() > 0) {
                            // Only the first card is read; its content must hold an ad_unit
                            // object, otherwise the JSONException turns the whole sync into a
                            // failure.
                            JSONObject cardContent = jAdUnit.getJSONObject(0)
                                    .getJSONObject("content");
                            JSONObject jad = cardContent.getJSONObject("ad_unit");
                            // The card's position is copied into the ad unit JSON before it is
                            // passed on as a string.
                            jad.put("position", jAdUnit.getJSONObject(0).getInt("position"));
                            b.putString("ad_unit", jad.toString());
                        }
                    }

                    b.putInt("rc", 200);
                    notifyListener(listener, CONVERSATIONS, true, b);
                } catch (JSONException e) {
                    reportFailure(url, e, listener, CONVERSATIONS, false, null);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                int rc = WOkHttp.getResponseCode(error);
                Bundle b = new Bundle();
                b.putInt("rc", rc);
                reportFailure(url, error, listener, CONVERSATIONS, false, b);
            }
        });
    }

    // Starts a conversation about a whisper. The path carries the whisper id and the current uid;
    // origin and recommender are added as pairs when set. The reply is handled by
    // ConversationCreateCallback, which receives this client, the first message, the listener and
    // the conversation.
    public void createConversation(W whisper, Conversation conversation, Message2 message, WRequestListener listener) {
        WUtil.logCrashlyticsMessage(logTag, "createConversation");
        String url = "/messaging/conversation/" + conversation.whisperId + "/" + Whisper.getCurrentUid();

        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));

        List<NameValuePair> params = new ArrayList<>();
        if (whisper != null) {
            if (whisper.origin != null) {
                params.add(new BasicNameValuePair("origin", whisper.origin));
            }
            if (whisper.recommenderName != null) {
                params.add(new BasicNameValuePair("recommender", whisper.recommenderName));
            }
        }

        WOkHttp.post(url, params, formData, new ConversationCreateCallback(this, message, listener, conversation));
    }

    // Builds the feed JSON and posts it. The crop Rect becomes offset plus size: Rect(10, 20, 110,
    // 220) gives offsets 10 and 20 with size 100 by 200. Null image url and description become
    // empty strings. If the JSON cannot be built, nothing is sent and the listener gets an
    // immediate failure.
    public void createFeed(String type, String imageUrl, String source, String name, String description, Rect cropRect, final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        JSONObject jb = new JSONObject();
        try {
            jb.put("uid", Whisper.getCurrentUid());
            jb.put("type", type);
            jb.put("image_url", imageUrl == null ? "" : imageUrl);
            jb.put("image_source", source);
            jb.put("name", name);
            jb.put("crop_offset_x", cropRect.left);
            jb.put("crop_offset_y", cropRect.top);
            jb.put("crop_width", cropRect.right - cropRect.left);
            jb.put("crop_height", cropRect.bottom - cropRect.top);
            jb.put("description", description == null ? "" : description);

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            jb = null;
        }

        if (jb != null) {
            final String url = "/feeds/create";
            WOkHttp.postWithJSON(url, params, jb.toString(), new CallbackI<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Bundle data = new Bundle();
                        JSONObject feedJson = new JSONObject(response).getJSONObject("feed");
                        // The reply's feed is parsed as WPoi and announced on
                        // fragment_feed_lists_updated right after the listener is told.
                        WFeed feed = new WFeed(W.WType.WPoi, feedJson);
                        data.putParcelable("wfeed_key", feed);
                        data.putString(FEED_ID, feed.getFeedId());
                        notifyListener(listener, FEED_CREATE, true, data);
                        EventBus.publish("fragment_feed_lists_updated", null, data);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        // A reply that lacks a feed object counts as failure, with no data.
                        notifyListener(listener, FEED_CREATE, false, null);
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    Bundle data = new Bundle();
                    // The status and raw body go back only when the server answered; a timeout
                    // leaves the Bundle empty.
                    if (error.networkResponse != null) {
                        data.putInt(KEY_STATUS_CODE, error.networkResponse.statusCode);
                        data.putString("data", new String(error.networkResponse.data));
                    }
                    reportFailure(url, error, listener, FEED_CREATE, false, data);
                }
            });
        } else {
            if (listener != null)
                listener.onComplete(FEED_CREATE, false, null);
        }
    }

    // Coordinates are sent only when both are non-zero, so (0, 10) sends neither. The reply is
    // passed through as the raw string under wfeeds.
    public void createPlaces(double lat, double lon, String feedId, final WRequestListener listener,
                             Object requestTag) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        if (lat != 0 && lon != 0) {
            formData.add(new BasicNameValuePair("lat", Double.toString(lat)));
            formData.add(new BasicNameValuePair("lon", Double.toString(lon)));
        }

        if (!TextUtils.isEmpty(feedId)) {
            formData.add(new BasicNameValuePair("feed_id", feedId));
        }

        final String url = "/user/create_places/";
        WOkHttp.get(url, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle data = new Bundle();
                data.putString("wfeeds", response);
                notifyListener(listener, CREATE_PLACES, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                int rc = WOkHttp.getResponseCode(error);
                Logger2.e(logTag, "VolleyError: "
                        + executor + " status=" + rc + " on " + url);
                notifyListener(listener, CREATE_PLACES, false, null);
            }
        }, requestTag);
    }

    // Skips the network when WChatFooter's static default list already has entries, answering with
    // GIPHY_DEFAULT_SEARCH_NOP instead. Otherwise it fetches up to 100 g-rated GIFs for the stored
    // default term and returns the raw JSON under response.
    public void defaultSearchGiphy(final WRequestListener listener) {
        if (WChatFooter.sDefaultGiphyDrawerMetaList != null
                && WChatFooter.sDefaultGiphyDrawerMetaList.size() > 0) {
            notifyListener(listener, GIPHY_DEFAULT_SEARCH_NOP, true, null);
        } else {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("q", WPrefs.getGiphyDefaultSearchTerm()));
            params.add(new BasicNameValuePair("api_key", Whisper.GIPHY_API_KEY));
            params.add(new BasicNameValuePair("rating", "g"));
            params.add(new BasicNameValuePair("limit", "100"));

            String url = WhisperRemoteClient.GIPHY_HOST + "/v1/gifs/search";
            WOkHttp.get(url, params, new CallbackI<String>() {
                @Override
                public void onResponse(String response) {
                    Bundle data = new Bundle();
                    data.putString("response", response);
                    notifyListener(listener, GIPHY_DEFAULT_SEARCH, true, data);
                }

                @Override
                public void onFailure(VolleyError error) {
                    reportFailure(WhisperRemoteClient.GIPHY_HOST + "/v1/gifs/search", error, listener,
                            GIPHY_DEFAULT_SEARCH, false, null);
                }
            });
        }
    }

    // Uses the same comma-joined cids as blockConversations, with the same need for at least one
    // conversation. Local rows are deleted only after server success and only when isLive is true.
    public void deleteConversations(final WRequestListener listener,
                                    final boolean isLive, final Conversation... conversations) {
        String cids = "";

        for (Conversation c : conversations) {
            cids += c.convId + ",";
        }

        cids = cids.substring(0, cids.length() - 1);

        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair("action", CONVO_OPERATION_DELETE));
        formData.add(new BasicNameValuePair("cids", cids));
        String url = "/messaging/conversations/delete/";
        WOkHttp.post(url, null, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                if (isLive) {
                    for (Conversation conversation : conversations) {
                        WCore.deleteCWithToken(Whisper.getAppContext(), conversation.groupToken);
                    }
                }
                notifyListener(listener, DELETE_CONVERSATION, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                // The error is sent and tracked only when a network response exists; logging and
                // the failure callback happen either way.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    String url1 = "messaging/conversations/delete";
                    WRequest.sendError("Delete Conversation Failed", url1, response.statusCode);
                    Analytics.trackEvent("Delete Conversation Failed",
                            new BasicNameValuePair("response_code",
                                    String.valueOf(error.networkResponse.statusCode)));
                }
                WOkHttp.LogVolleyError(error, "/messaging/conversations/delete/");
                notifyListener(listener, DELETE_CONVERSATION, false, null);
            }
        });
    }

    // Sends a dismiss action for one card with no listener; a failure is only logged.
    public void dismissCard(String cardId, String origin) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("action", "dismiss"));
        params.add(new BasicNameValuePair("card_id", cardId));
        params.add(new BasicNameValuePair("origin", origin));

        WOkHttp.post("/cards/feedback", params, null, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {}

            @Override
            public void onFailure(VolleyError error) {
                WOkHttp.LogVolleyError(error, "/cards/feedback");
            }
        });
    }

    // Blocking download on the calling thread, so it must run off the main thread. Any status
    // other than 200 returns without creating the file. The body is copied 1 KB at a time into
    // app-private storage under filename, replacing an earlier file of that name. Errors are only
    // logged, and the caller gets no signal of the outcome.
    public void downloadFile(String fileUrl, String filename) {
        URL url;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            url = new URL(fileUrl);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return;

            inputStream = connection.getInputStream();

            outputStream = Whisper.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);

            int read;
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        } catch (FileNotFoundException e) {
            Logger2.e(logTag, "downloadFile ex: " + e);
        } catch (IOException e) {
            Logger2.e(logTag, "downloadFile ex: " + e);
        } finally {
            // Streams and connection are closed on every path, including the early return for a
            // status other than 200, because the finally block still runs.
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {}

            if (connection != null)
                connection.disconnect();
        }
    }

    // goal_user_count is returned under the generic key data and view_count under its own key;
    // both default to -1 when absent. Each feed is parsed as WPoi and returned under wfeeds.
    public void featuredFeeds(final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();

        final String url = W_BASE + "/featured/" + Whisper.getCurrentUid();
        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int min_users = jsonObject.optInt("goal_user_count", -1);
                    int viewCount = jsonObject.optInt("view_count", -1);
                    JSONArray featuredFeedArray = jsonObject.getJSONArray("feeds");
                    int length = featuredFeedArray.length();
                    ArrayList<WFeed> featured_feeds = new ArrayList<WFeed>();
                    for (int i = 0; i < length; i++) {
                        featured_feeds.add(new WFeed(W.WType.WPoi, featuredFeedArray.getJSONObject(i)));
                    }
                    Bundle data = new Bundle();
                    data.putInt("data", min_users);
                    data.putInt("view_count", viewCount);
                    data.putParcelableArrayList("wfeeds", featured_feeds);
                    notifyListener(listener, FEATURED_FEEDS, true, data);
                } catch (JSONException e) {
                    reportFailure(url, e, listener, FEATURED_FEEDS, false, null);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, FEATURED_FEEDS, false, null);
            }
        });
    }

    // Asks the MEDIA_LAB_BASE host for the next validation, identified by uid and package name,
    // and returns the raw reply under data. Both outcomes use request id VALIDATE, told apart by
    // success and rc.
    public void getNextValidation(final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair("app_id", Whisper.getAppContext().getPackageName()));

        String url = MEDIA_LAB_BASE + "/apps/verify/";
        WOkHttp.get(url, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle data = new Bundle();
                data.putString("data", response);
                notifyListener(listener, VALIDATE, true, data);
            }
            @Override
            public void onFailure(VolleyError error) {
                int rc = WOkHttp.LogVolleyError(error, MEDIA_LAB_BASE + "/apps/verify/");
                Bundle data = new Bundle();
                data.putInt("rc", rc);
                notifyListener(listener, VALIDATE, false, data);
            }
        });
    }

    // Posts the nonce and JWS result as a JSON body with uid and package name as pairs. It shares
    // request id VALIDATE with getNextValidation, so one listener serving both calls must keep
    // track of which one it started.
    public void sendValidation(@NonNull String nonce, @NonNull String jwsResult,
                               final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair("app_id", Whisper.getAppContext().getPackageName()));

        JSONObject jb = new JSONObject();
        try {
            jb.put("jws", jwsResult);
            jb.put("nonce", nonce);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        WOkHttp.postWithJSON(MEDIA_LAB_BASE + "/apps/validate", formData,
                jb.toString(), new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
              Bundle data = new Bundle();
              data.putString("data", response);
              notifyListener(listener, VALIDATE, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                int rc = WOkHttp.LogVolleyError(error, MEDIA_LAB_BASE + "/apps/validate");
                Bundle data = new Bundle();
                data.putInt("rc", rc);
                notifyListener(listener, VALIDATE, false, data);
            }
        });
    }

    // An empty feed id returns without a callback. The reply's feed, when it parses, goes back
    // under wfeed_key with its id; a parse failure still counts as success with an empty Bundle,
    // and fragment_feed_lists_updated is published either way.
    public void feedInvitation(String feedId, final WRequestListener listener) {
        if (TextUtils.isEmpty(feedId))
            return;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        params.add(new BasicNameValuePair(FEED_ID, feedId));

        final String url = "/feeds/invitation";
        WOkHttp.post(url, new ArrayList<NameValuePair>(), params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                WFeed feed = null;
                try {
                    JSONObject feedObject = new JSONObject(response);
                    JSONObject feedJson = feedObject.getJSONObject("feed");
                    feed = new WFeed(W.WType.WPoi, feedJson);
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                Bundle b = new Bundle();
                if (feed != null) {
                    b.putParcelable("wfeed_key", feed);
                    b.putString(FEED_ID, feed.getFeedId());
                }
                notifyListener(listener, FEED_INVITATION, true, b);
                EventBus.publish("fragment_feed_lists_updated", null, b);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, FEED_INVITATION, false, null);
            }
        });
    }

    // An empty feed id returns silently; otherwise success carries no data and failure goes
    // through reportFailure.
    public void feedRequestNotification(String feedId, final WRequestListener listener) {
        if (TextUtils.isEmpty(feedId))
            return;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        params.add(new BasicNameValuePair(FEED_ID, feedId));

        final String url = "/feeds/request_notification";
        WOkHttp.post(url, new ArrayList<NameValuePair>(), params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, FEED_REQUEST_NOTIFICATION, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, FEED_REQUEST_NOTIFICATION, false, null);
            }
        });
    }

    // Subscribes with no listener; results are published instead. On success the feed parsed from
    // the reply replaces the argument, or the argument is used when parsing fails. It is marked
    // subscribed with the NUX string and top sort, stored, and announced on the lists topic and on
    // the feed's status topic, named feed_subscription_status_changed plus its event identifier.
    public void feedSubscribe(final WFeed feed, final String isNuxString,
                              final String enterLocation, final String enterFeedName) {
        if (feed == null || TextUtils.isEmpty(feed.getFeedId()))
            return;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        params.add(new BasicNameValuePair(FEED_ID, feed.getFeedId()));

        WOkHttp.post("/feeds/subscribe", new ArrayList<NameValuePair>(), params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                WFeed sFeed =  feed;
                try {
                    JSONObject feedObject = new JSONObject(response);
                    JSONObject feedJson = feedObject.getJSONObject("feed");
                    sFeed = new WFeed(W.WType.WPoi, feedJson);
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Analytics use the argument's fields, not those of the parsed feed.
                Analytics.trackEvent("Feed Subscribed",
                        new BasicNameValuePair("type", feed.getFeedType()),
                        new BasicNameValuePair("feed_name", feed.getFeedName()),
                        new BasicNameValuePair(FEED_ID, feed.getFeedId()),
                        new BasicNameValuePair("source", enterLocation),
                        new BasicNameValuePair("source_feed_name", enterFeedName));


                sFeed.setSubscribed(true);
                sFeed.setNuxToShow(isNuxString);
                sFeed.setSort(Long.MAX_VALUE);

                WCore.addFeed(sFeed, true);
                // The same Bundle goes to both topics; CALL_SUCCESS and subscribed are added only
                // after the first publish.
                Bundle data = new Bundle();
                data.putParcelable("wfeed_key", sFeed);
                EventBus.publish("fragment_feed_lists_updated", null, data);
                data.putBoolean(CALL_SUCCESS, true);
                data.putBoolean("subscribed", true);
                EventBus.publish("feed_subscription_status_changed" + sFeed.getEventIdentifier(),
                        null, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                WOkHttp.LogVolleyError(error, "/feeds/subscribe");
                // Failure shows a short retry toast and publishes only CALL_SUCCESS false on the
                // feed's status topic.
                Context ctx = Whisper.getAppContext();
                Toast.makeText(ctx, R.string.oops_try_again,
                        Toast.LENGTH_SHORT).show();
                Bundle data = new Bundle();
                data.putBoolean(CALL_SUCCESS, false);
                EventBus.publish("feed_subscription_status_changed" + feed.getEventIdentifier(),
                                 null, data);
            }
        });
    }

    // Subscribes by sending the device's lat and lon with the feed id. On success the parsed feed
    // is stored and announced as in feedSubscribe, without setting subscribed or sort on it. An
    // empty feed id returns silently.
    public void feedSubscribeViaLocation(final String feedId, final String feedName, double lat, double lon,  final WRequestListener listener) {
        if (TextUtils.isEmpty(feedId))
            return;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(FEED_ID, feedId));
        params.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        // Coordinates are sent even when zero, unlike methods that drop a (0, 0) pair.
        params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        params.add(new BasicNameValuePair("lon", String.valueOf(lon)));

        WOkHttp.post("/feeds/subscribe", new ArrayList<NameValuePair>(), params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                WFeed feed = null;
                try {
                    JSONObject feedObject = new JSONObject(response);
                    JSONObject feedJson = feedObject.getJSONObject("feed");
                    feed = new WFeed(W.WType.WPoi, feedJson);

                    Analytics.trackEvent("Feed Subscribed",
                            new BasicNameValuePair("type", feed.getFeedType()),
                            new BasicNameValuePair("feed_name", feed.getFeedName()),
                            new BasicNameValuePair("feed_id", feed.getFeedId()));

                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // If parsing failed, feed is still null here, so report failure and stop.
                if (feed == null) {
                    // A reply that could not be parsed into a feed counts as failure, and nothing
                    // is stored or published.
                    notifyListener(listener, FEED_SUBSCRIBE_VIA_LOCATION, false, null);
                    return;
                }
                WCore.addFeed(feed, true);
                Bundle b = new Bundle();
                b.putParcelable("wfeed_key", feed);
                notifyListener(listener, FEED_SUBSCRIBE_VIA_LOCATION, true, b);
                EventBus.publish("fragment_feed_lists_updated", null, b);
                b.putBoolean(CALL_SUCCESS, true);
                b.putBoolean("subscribed", true);
                EventBus.publish("feed_subscription_status_changed" + feed.getEventIdentifier(), null,
                        b);
            }

            @Override
            public void onFailure(VolleyError error) {
                final int rc = WOkHttp.getResponseCode(error);
                Analytics.trackEvent("Feed Unlock Failed",
                        new BasicNameValuePair(".Error Code", String.valueOf(rc)),
                        new BasicNameValuePair("extra", String.valueOf(rc)),
                        new BasicNameValuePair(FEED_ID, feedId),
                        new BasicNameValuePair("feed_name", feedName));
                // The failure Bundle carries rc and, when the body holds an errors array, the
                // first error string.
                Bundle b = new Bundle();
                b.putInt("rc", rc);

                // Parse the first server error from the response body
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String resp = new String(error.networkResponse.data);
                        JSONObject json = new JSONObject(resp);
                        JSONArray jErrors = json.getJSONArray("errors");
                        if (jErrors.length() > 0) {
                            // The first error string goes back under ERROR; with no listener,
                            // not_nearby picks its own toast text and anything else the generic
                            // retry text.
                            String errorString = jErrors.getString(0);
                            b.putString(ERROR, errorString);

                            // Only show a toast when no listener handles the result
                            if (listener == null) {
                                Context ctx = Whisper.getAppContext();
                                Toast.makeText(ctx, "not_nearby".equals(errorString) ? R.string.here_now_not_nearby_message
                                        : R.string.oops_try_again, Toast.LENGTH_LONG).show();
                                EventBus.publish("stop_unlock_school_toast_handler");
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON with an errors array shows the generic toast,
                        // again only when there is no listener.
                        if (listener == null) {
                            Context ctx = Whisper.getAppContext();
                            Toast.makeText(ctx, R.string.oops_try_again,
                                    Toast.LENGTH_LONG).show();
                            EventBus.publish("stop_unlock_school_toast_handler");
                        }
                    }
                }

                reportFailure("/feeds/subscribe", error, listener, FEED_SUBSCRIBE_VIA_LOCATION,
                        false, b);
            }
        });
    }

    // Pages subscribers 40 at a time; pass the scroll id from the previous page to continue. The
    // raw reply goes back under RESPONSE_BODY.
    public void feedSubscribers(String feedId, String scrollId, final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair("feed_id", feedId));
        formData.add(new BasicNameValuePair("limit", "40"));

        if (scrollId != null)
            formData.add(new BasicNameValuePair("scroll_id", scrollId));

        WOkHttp.get("/feeds/subscribers", formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle b = new Bundle();
                b.putString(RESPONSE_BODY, response);
                notifyListener(listener, FEED_SUBSCRIBERS, true, b);
            }

            @Override
            public void onFailure(VolleyError error) {
                // Failure carries no data and skips reportFailure, so nothing is recorded to
                // Crashlytics.
                notifyListener(listener, FEED_SUBSCRIBERS, false, null);
            }
        });
    }

    // Tracks the unsubscribe before sending. On success the feed is marked unsubscribed, deleted
    // through WCore and announced on both topics; on failure only CALL_SUCCESS false is published.
    // There is no listener, and a null feed or empty id returns at once.
    public void feedUnsubscribe(final WFeed feed, String enterLocation, String enterFeedName) {
        if (feed == null || TextUtils.isEmpty(feed.getFeedId()))
            return;

        Analytics.trackEvent("Feed Unsubscribed",
                new BasicNameValuePair("type", feed.getFeedType()),
                new BasicNameValuePair("source", enterLocation),
                new BasicNameValuePair("source_feed_name", enterFeedName),
                new BasicNameValuePair("feed_id", feed.getFeedId()),
                new BasicNameValuePair("feed_name", feed.getFeedName()));

        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair(FEED_ID, feed.getFeedId()));

        WOkHttp.post("/feeds/unsubscribe", new ArrayList<NameValuePair>(), formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                feed.setSubscribed(false);
                WCore.deleteFeed(feed.getFeedId());
                Bundle data = new Bundle();
                data.putParcelable("wfeed_key", feed);
                EventBus.publish("fragment_feed_lists_updated", null, data);
                data.putBoolean(CALL_SUCCESS, true);
                data.putBoolean("subscribed", false);
                EventBus.publish("feed_subscription_status_changed" + feed.getEventIdentifier(),
                        null, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                WOkHttp.LogVolleyError(error, "/feeds/unsubscribe");
                Bundle data = new Bundle();
                data.putBoolean(CALL_SUCCESS, false);
                EventBus.publish("feed_subscription_status_changed" + feed.getEventIdentifier(),
                        null, data);
            }
        });
    }

    // feed is read before any check, so it must not be null; success carries no data.
    public void flagFeed(final WFeed feed, final WRequestListener listener) {
        Analytics.trackEvent("Tribe Reported",
                new BasicNameValuePair(FEED_ID, feed.getFeedId()),
                new BasicNameValuePair("feed_name", feed.getFeedName()));

        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair(FEED_ID, feed.getFeedId()));

        WOkHttp.post("/feeds/flag", null, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, FEEDS_FLAG, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportFailure("/feeds/flag", error, listener, FEEDS_FLAG, false, null);
            }
        });
    }

    // Fetches JSON from any url and returns the raw text under KEY_DATA; an empty url returns
    // without a callback.
    public void getAnimationJsonObjectFromUrl(final String url, final WRequestListener listener) {
        if (!TextUtils.isEmpty(url)) {
            WOkHttp.get(url, new CallbackI<String>() {
                @Override
                public void onResponse(String response) {
                    Bundle data = new Bundle();
                    data.putString(KEY_DATA, response);
                    notifyListener(listener, GET_JSON, true, data);
                }
                @Override
                public void onFailure(VolleyError error) {
                    reportFailure(url, error, listener, GET_JSON, false, null);
                }
            });
        }
    }

    // Requests a share link for the given id, type and link type, adding channel only when
    // non-empty. The channel is echoed back on success and on network failure, but not when the
    // reply cannot be parsed.
    public void getBranchShareLink(String id, String type, String linkType, final String channel,
                                   final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("id", id));
        formData.add(new BasicNameValuePair(TYPE, type));
        formData.add(new BasicNameValuePair("link_type", linkType));

        if (!TextUtils.isEmpty(channel)) {
            formData.add(new BasicNameValuePair("channel", channel));
        }

        WOkHttp.get("/share/link", formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String share_link = jsonObject.getString("url");
                    Bundle data = new Bundle();
                    data.putString(KEY_DATA, share_link);
                    data.putString("channel", channel);
                    notifyListener(listener, SHARE_LINK, true, data);
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    reportFailure("/share/link", e, listener, SHARE_LINK, false, null);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                Bundle data = new Bundle();
                data.putString("channel", channel);
                reportFailure("/share/link", error, listener, SHARE_LINK, false, data);
            }
        });
    }

    // Handles a socket event for a conversation that is not yet known locally. It fetches the
    // conversation by group token, stores it with its message through WCore.addCWithM, then acks
    // the event and marks the message delivered. A null event returns without a callback.
    public void getConversationByGroup(final WChatSocketEvent event, final WRequestListener listener) {
        if (event == null)
            return;

        String url = "/messaging/conversation/by_group/" + event.token;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));

        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                boolean success = true;
                Conversation conversation = null;
                Message2 message = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    conversation = new Conversation(jsonObject);

                    // Only raises replayed from 0 to 1 for replayed events; a value the server
                    // already set is kept.
                    if (event.fromReplay && conversation.replayed == 0) {
                        conversation.replayed = 1;
                    }
                    // An IllegalArgumentException while storing skips the ack and the delivery
                    // update but still reports success, with no message or conversation in the
                    // Bundle.
                    try {

                        message = WCore.addCWithM(Whisper.getAppContext(), event, conversation, true);

                        List<String> eventIds = new ArrayList<>();
                        List<String> messageIds = new ArrayList<>();
                        messageIds.add(message.messageId);
                        eventIds.add(event.eventId);

                        WRemote.remote().ack_events(eventIds, null);
                        // The message id goes in the second, delivered list, so it is marked
                        // delivered, not read.
                        WRemote.remote().updateMessageStatuses(null, messageIds);
                    } catch (IllegalArgumentException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } catch (JSONException e) {
                    success = false;
                    Logger2.v(logTag, "exc: " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // rc 200 is set even after a parse failure; success is false in that case.
                Bundle b = new Bundle();
                b.putInt("rc", 200);
                if (message != null) {
                    b.putParcelable("message", message);
                    b.putParcelable("conversation", conversation);
                }
                notifyListener(listener, CONVERSATION, success, b);
            }

            @Override
            public void onFailure(VolleyError error) {
                Bundle b = new Bundle();
                b.putInt("rc", WOkHttp.getResponseCode(error));
                notifyListener(listener, CONVERSATION, false, b);
            }
        });
    }

    // Fetches header_list.json from the static host and passes the raw text under response,
    // leaving the key out for a null body.
    public void getHeaderList(final WRequestListener listener) {

        WOkHttp.get(WhisperRemoteClient.S3_HOST + "/app-header-list/header_list.json",
                new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle b = new Bundle();
                if (response != null) {
                    b.putString("response", response);
                }
                notifyListener(listener, HEADER_LIST, true, b);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportFailure(WhisperRemoteClient.S3_HOST + "/app-header-list/header_list.json",
                        error, listener, HEADER_LIST, false, null);
            }
        });
    }

    // Downloads attachment 1 of a message on executor and decodes it as RGB_565, two bytes per
    // pixel instead of four. It saves a JPEG under chatDir named by mid, flags the row with this
    // rowId as hasimage, and only then calls the listener. Failures, including running out of
    // memory while decoding, are recorded and the listener is not called.
    public void getMessageAttachment(final String mid, final int rowId, final WRequestListener listener) {

        Runnable imageReqRun = new Runnable() {
            @Override
            public void run() {
                WRequest getImageRequest = new WRequest(WPrefs.remoteMessagingServerAddress() +
                        "/v1/message/" + mid+ "/attachment/1", null, false, null, true,
                        WUser.ttlogin());
                try {
                    HttpURLConnection huc = getImageRequest.connect();
                    Bitmap b;
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inInputShareable = true;
                    o.inPreferredConfig = Bitmap.Config.RGB_565;
                    o.inPurgeable = true;
                    b = BitmapFactory.decodeStream(huc.getInputStream(), null, o);
                    // The connection is closed as soon as the bitmap is decoded, before the file
                    // write and row update.
                    huc.disconnect();

                    // A stream that cannot be decoded gives a null bitmap, and then nothing is
                    // saved and no callback happens.
                    if (b != null) {
                        File f = new File(WUtil.chatDir, mid);
                        b.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(f));
                        ContentValues cv = new ContentValues();
                        cv.put("hasimage", 1);
                        Whisper.getAppContext().getContentResolver().update
                                (Message2.MessageColumns.CONTENT_URI, cv, "_id=" + rowId, null);
                        WCore.mByMid(Whisper.getAppContext(), mid);
                        notifyListener(listener, MESSAGE_ATTACHMENT, true, null);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (OutOfMemoryError e) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception(e));
                }
            }
        };

        executor.execute(imageReqRun);
    }

    // Refreshes only user_count on the given WFeed in place and returns the same object under
    // wfeeds. A parse failure still reports success with the count unchanged, and a network
    // failure returns the unchanged feed with success false.
    public void getPlaceFeedData(final WFeed feed, final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair(FEED_ID, feed.getFeedId()));
        WOkHttp.get("/feed", formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle data = new Bundle();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("feed")) {
                        JSONObject feedObject = jsonObject.getJSONObject("feed");
                        feed.setUserCount(feedObject.getInt("user_count"));
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                data.putParcelable("wfeeds", feed);

                notifyListener(listener, PLACES_FEED_DATA, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                int rc = WOkHttp.getResponseCode(error);
                String url = "/feed";
                Logger2.e(logTag, "VolleyError: "
                        + executor + " status=" + rc + " on "
                        + url);
                Bundle data = new Bundle();
                data.putParcelable("wfeeds", feed);
                notifyListener(listener, PLACES_FEED_DATA, false, data);
            }
        });
    }

    // Returns the raw profile JSON under profile with request id FETCH_PROFILE; whisper must not
    // be null because its wid is read at once.
    public void getProfile(W whisper, final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair(WID, whisper.wid));
        WOkHttp.get("/messaging/conversation/profile", formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle b = new Bundle();
                b.putString("profile", response);
                notifyListener(listener, FETCH_PROFILE, true, b);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure("/messaging/conversation/profile", error, listener, FETCH_PROFILE, false, null);
            }
        });
    }

    // Same result shape and request id as getProfile, but looks the profile up by conversation id.
    public void getProfileByConversationID(String conversationID, final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair("cid", conversationID));
        WOkHttp.get("/messaging/conversation/profile_by_cid", formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle b = new Bundle();
                b.putString("profile", response);
                notifyListener(listener, FETCH_PROFILE, true, b);
            }

            @Override
            public void onFailure(VolleyError error) {
                String url = "/messaging/conversation/profile_by_cid";
                reportFailure(url, error, listener, FETCH_PROFILE, false, null);
            }
        });
    }

    // Applies the known settings to WPrefs before the listener runs, so the listener already sees
    // the updated preferences; the raw reply also goes back under data.
    public void getUserSettings(final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        final String url = W_BASE + "/user/settings";
        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                applyUserSettings(response);
                Bundle b = new Bundle();
                b.putString("data", response);
                notifyListener(listener, USER_SETTINGS, true, b);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, USER_SETTINGS, false, null);
            }
        });
    }

    // Fetches recommended whispers from a scroll id, optionally near a location that is sent only
    // when both coordinates are non-zero. Parsed whispers are stored through WCore.processFeed2
    // and returned under ws, with the scroll id when present. Both outcomes use request id
    // IMAGE_SEARCH.
    public void get_new_chat_whispers(final WRequestListener listener, double lat, double lon,
                                      String scrollID) {

        String url;
        List<NameValuePair> params = new ArrayList<>();
        String uid = Whisper.getCurrentUid();
        params.add(new BasicNameValuePair(W_UID, uid));

        if(scrollID != null) {
            params.add(new BasicNameValuePair("scroll_id", scrollID));
        }

        url = "/messaging/recommended_whispers";

        if (lat != 0 && lon != 0) {
            params.add(new BasicNameValuePair(LAT, Double.toString(lat)));
            params.add(new BasicNameValuePair(LON, Double.toString(lon)));
        }

        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<W> ws = new ArrayList<W>();
                JSONArray a;
                JSONObject j;
                String scroll = null;
                try {
                    j = new JSONObject(response);
                    // A missing scroll_id is recorded but does not stop parsing; the whispers are
                    // still returned.
                    try {
                        scroll = j.getString("scroll_id");
                        Logger2.d(logTag, "scroll_id: " + scroll);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Logger2.v(logTag, "scroll_id not present!" + e);
                    }
                    a = j.getJSONArray("whispers");
                    int n = a.length();
                    Logger2.v("WJasonParser", "suggested: " + n);
                    for (int i = 0; i < n; i++) {
                        JSONObject jo = a.getJSONObject(i);
                        W w = new W(jo);
                        ws.add(w);
                    }
                    Logger2.v("WJasonParser", "ws: " + ws.size());
                    final Bundle b = new Bundle();
                    b.putString("response", j.toString());
                    b.putSerializable("ws", ws);
                    // The whispers are stored with a null type, unlike mine(), which passes WMine.
                    WCore.processFeed2(Whisper.getAppContext(), ws, null);
                    if(scroll != null) {
                        b.putString("scroll_id",scroll);
                    }
                    notifyListener(listener, IMAGE_SEARCH, true, b);
                } catch (JSONException e) {
                    reportFailure("/messaging/recommended_whispers", e, listener,
                            IMAGE_SEARCH, false, null);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure("/messaging/recommended_whispers", error, listener,
                        IMAGE_SEARCH, false, null);
            }
        });
    }

    // Fetches up to 100 pg-rated trending GIFs and passes the raw JSON back under response.
    public void giphyTrendingFeed(final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("api_key", Whisper.GIPHY_API_KEY));
        params.add(new BasicNameValuePair("rating", "pg"));
        params.add(new BasicNameValuePair("limit", "100"));

        String url = WhisperRemoteClient.GIPHY_HOST + "/v1/gifs/trending";
        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle b = new Bundle();
                b.putString("response", response);
                notifyListener(listener, GIPHY_TRENDING_FEED, true, b);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(WhisperRemoteClient.GIPHY_HOST + "/v1/gifs/trending", error, listener,
                        GIPHY_TRENDING_FEED, false, null);
            }
        });
    }

    // On an offline-to-online change it schedules pending retries and restarts the chat socket.
    // Every call, changed or not, then stores the new state and broadcasts connectivity-change
    // locally with it under state.
    @Override
    public void handleConnectivityChange(boolean isConnected) {
        if (!isInternetAvailable && isConnected) {
            // The flag is set before the restart calls, so code they trigger already sees the
            // connection as available.
            isInternetAvailable = isConnected;
            WhisperAddManager.getInstance().scheduleRetry();
            ChatSocket.getInstance().restart();
        }
        isInternetAvailable = isConnected;
        // Broadcast the connectivity state to the rest of the app
        Intent intent = new Intent("connectivity-change");
        intent.putExtra("state",isInternetAvailable);
        LocalBroadcastManager.getInstance(Whisper.getAppContext()).sendBroadcast(intent);
    }

    // query is trimmed, so it must not be null. A tribe parent sends type tribe with no parent
    // wid; otherwise type whisper and parent_wid. Results arrive through requestImageResults with
    // the next scroll id under ll.
    public void image_search(String query, String scrollID, String parentWid, boolean isTribeParent, final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("query", query.trim()));
        params.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));

        // An empty scroll id requests the first page.
        if (!TextUtils.isEmpty(scrollID)) {
            params.add(new BasicNameValuePair("scroll_id", scrollID));
        }

        if (isTribeParent) {
            params.add(new BasicNameValuePair(TYPE, "tribe"));
        } else {
            params.add(new BasicNameValuePair(TYPE, "whisper"));
            params.add(new BasicNameValuePair("parent_wid", parentWid));
        }

        requestImageResults("/search_images/", params, listener);
    }

    // Like image_search but unpaged: no scroll id is sent, and requestImageResults returns none
    // because the path contains suggest.
    public void image_suggest(String query, String parentWid, boolean isTribeParent, final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("query", query.trim()));
        params.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));

        if (isTribeParent) {
            params.add(new BasicNameValuePair(TYPE, "tribe"));
        } else {
            params.add(new BasicNameValuePair(TYPE, "whisper"));
            params.add(new BasicNameValuePair("parent_wid", parentWid));
        }

        requestImageResults("/search_images/suggest/", params, listener);
    }

    // Turns the /places reply into three parallel lists of names, types and ids, and always
    // appends a no-location entry with empty type and id. A parse failure is recorded but still
    // reported as success. Example: two places give three entries in each list, the last being the
    // no-location option.
    public void locations(double lat, double lon, final WRequestListener listener) {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(LAT, Double.toString(lat)));
        params.add(new BasicNameValuePair(LON, Double.toString(lon)));

        WOkHttp.get("/places", params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<String> locNames = new ArrayList<String>();
                ArrayList<String> locTypes = new ArrayList<String>();
                ArrayList<String> locIds = new ArrayList<String>();
                try {
                    // The reply must be a bare JSON array; an object body throws at once and
                    // leaves only the no-location entry.
                    JSONArray a = new JSONArray(response);
                    JSONObject j;
                    int n = a.length();


                    for (int i = 0; i < n; i++) {
                        j = a.getJSONObject(i);

                        // optString returns an empty string for a missing key, so the three lists
                        // keep the same length and index i refers to one place.
                        String s = j.optString("name");
                        locNames.add(s);

                        s = j.optString("placetype");
                        locTypes.add(s);

                        s = j.optString("place_id");
                        locIds.add(s);
                    }


                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Logger2.v("WJasonParser", "JE1" + e);

                }

                // Add the option for no location
                locNames.add(Whisper.getAppContext().getResources().getString(R.string.qc_whisper_no_location));
                locTypes.add("");
                locIds.add("");


                Bundle b = new Bundle();
                Logger2.d(logTag,"locNames size: " + locNames.size());
                Logger2.d(logTag,"locTypes size: " + locTypes.size());
                Logger2.d(logTag,"locIds size: " + locIds.size());
                // Bundle data
                b.putStringArrayList("locNames", locNames);
                b.putStringArrayList("locTypes", locTypes);
                b.putStringArrayList("locIds", locIds);
                notifyListener(listener, LOCATIONS, true, b);

            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure("/places", error, listener, LOCATIONS, false, null);
            }
        });
    }

    // Base64-encodes the trimmed query; Base64.DEFAULT wraps long output and ends it with a
    // newline, which is part of the sent value. Media types: suggest gives image,video; otherwise
    // a tribe parent gives image and anything else video.
    public void media_search(final String query, String scrollId, String parentWid, boolean isTribeParent,
                            boolean isSuggest, final WRequestListener listener, Object requestTag) {
        final String url = "/search_media/" + (isSuggest ? "suggest/" : "");
        List<NameValuePair> formData = new ArrayList<>();
        final String b64EncodedQuery =
                Base64.encodeToString(query.trim().getBytes(), Base64.DEFAULT).toString();
        formData.add(new BasicNameValuePair("query", b64EncodedQuery));
        formData.add(new BasicNameValuePair("parent_wid", parentWid));
        formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));

        if (!TextUtils.isEmpty(scrollId)) {
            formData.add(new BasicNameValuePair("scroll_id", scrollId));
        }

        String searchTypes = isSuggest ? "image,video" : isTribeParent ? "image" : "video";
        formData.add(new BasicNameValuePair("media_types", searchTypes));
        WOkHttp.get(url, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray resultsArray = jsonObject.optJSONArray("media");
                    String scrollId = jsonObject.optString("scroll_id");
                    // A reply missing media or the scroll id returns here with no callback, as in
                    // requestImageResults.
                    if (resultsArray == null || TextUtils.isEmpty(scrollId)) {
                        return;
                    }

                    int length = resultsArray.length();
                    ArrayList<String> images = new ArrayList<>();
                    ArrayList<String> videos = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject1 = resultsArray.getJSONObject(i);
                        String image = jsonObject1.optString("image_url", null);
                        // Entries without image_url are skipped; kept entries add to both lists,
                        // with a null video url when absent, so index i matches across the two
                        // lists.
                        if (image != null) {
                            String video = jsonObject1.optString("video_url", null);
                            images.add(image);
                            videos.add(video);
                        }
                    }

                    Bundle data = new Bundle();
                    data.putSerializable("image_urls", images);
                    data.putSerializable("video_urls", videos);
                    // The original, untrimmed query goes back so the listener can match results to
                    // the term it searched.
                    data.putString(LAST_SEARCH_TERM, query);
                    // The url ends in suggest/ only for suggest calls, which therefore return no
                    // scroll id.
                    if (!url.contains("suggest")) {
                        data.putString(SCROLL_ID, scrollId);
                    }

                    notifyListener(listener, MEDIA_SEARCH, true, data);
                } catch (JSONException e) {
                    reportFailure(url, e, listener, MEDIA_SEARCH, false, null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, MEDIA_SEARCH, false, null);
            }
        } , requestTag);
    }

    // Downloads attachment 1 through WOkHttp with the messaging login header. It stores the bitmap
    // as JPEG at quality 90 under chatDir by message id, flags the row with that mid as hasimage,
    // and returns the bitmap under b. The listener is called directly and only on success; a null
    // bitmap or a failure gives no callback.
    public void message_image(final Message2 message, final WRequestListener listener) {
        final String url = WPrefs.remoteMessagingServerAddress() + "/v1/message/" + message.messageId + "/attachments/1";
        new ArrayList<>();
        WOkHttp.addExtraHeader(WPrefs.remoteMessagingServerName(), "Authorization",
                "Basic " + WUser.ttlogin());
        WOkHttp.getImage(url, null, new CallbackI<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (response != null) {
                    try {
                        File f = new File(WUtil.chatDir, message.messageId);
                        response.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(f));
                        Bundle b = new Bundle();
                        b.putParcelable("b", response);

                        ContentValues cv = new ContentValues();
                        cv.put("hasimage", 1);
                        // This updates the row keyed by the message id.
                        Whisper.getAppContext().getContentResolver().update(
                                Message2.MessageColumns.CONTENT_URI, cv, "mid=?",
                                new String[]{message.messageId});
                        listener.onComplete(CHAT_IMAGE, true, b);
                    } catch (FileNotFoundException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Logger2.e(logTag, "exception: " + e);
                    }
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                // The status returned by LogVolleyError is forwarded as the messaging error code.
                WRequest.sendMessagingError("/v1/message/status", WOkHttp.LogVolleyError(error, url));
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        }, null);
    }

    // Tells the server the user moved to android plus the given version, using WPrefs.uid() rather
    // than the current uid; the caller's requestId is echoed to the listener.
    public void migrate(final int requestId, String version, final WRequestListener listener) {
        String url = "/user/migrate";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", WPrefs.uid()));
        params.add(new BasicNameValuePair("to_version", "android_" + version));

        WOkHttp.post(url, null, null, params, 6000,
                new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onComplete(requestId, true, null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                WOkHttp.LogVolleyError(error, "/user/migrate");
                if (listener != null) {
                    listener.onComplete(requestId, false, null);
                }
            }
        });
    }

    // Fetches a page of the user's own whispers, marks each as mine and stores non-empty pages
    // through WCore.processFeed2 as WMine. The listener gets only the count and the next scroll
    // id. A parse error still reports success with the count parsed so far; a failure on the third
    // item gives count 2.
    public void mine(String scrollId, boolean include_me2, final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        if (scrollId != null)
            params.add(new BasicNameValuePair("scroll_id", scrollId));
        params.add(new BasicNameValuePair(INCLUDE_ME2, "false"));
        // The NSFW preference is sent as true or false under sme.
        params.add(new BasicNameValuePair(SME, String.valueOf(WPrefs.showNSFW())));

        String url = "/whispers/me";
        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<W> ws = new ArrayList<W>();

                String scroll_id = null;
                JSONArray a;
                JSONObject j;
                try {
                    j = new JSONObject(response);
                    try {
                        scroll_id = j.getString("scroll_id");
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Logger2.w(logTag, "mine scroll_id not present!" + e);
                    }
                    Logger2.d(logTag, "mine scroll_id: " + scroll_id);
                    a = j.getJSONArray("me");

                    int n = a.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject jo = a.getJSONObject(i);
                        W w = new W(jo);
                        w.mine = true;
                        ws.add(w);
                    }

                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Logger2.v("WJasonParser", "JE1" + e);
                }

                int sz = ws.size();
                if (sz > 0) {
                    WCore.processFeed2(Whisper.getAppContext(), ws, W.WType.WMine);
                }

                Bundle data = new Bundle();
                data.putInt("count", sz);
                if (scroll_id != null)
                    data.putString("scroll_id", scroll_id);
                notifyListener(listener, MINE, true, data);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure("/whispers/me", error, listener, MINE, false, null);
            }
        });
    }

    // On success echoes the nickname under n. On failure the first server error string, when the
    // body holds an errors array, goes under ERROR beside rc; a body in any other form is ignored.
    public void nickname(final String nickname, final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair("nickname", nickname));

        WOkHttp.post("/user/update_nickname", null, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle data = new Bundle();
                data.putString("n", nickname);
                notifyListener(listener, CHANGE_NICKNAME, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                Bundle data = new Bundle();
                int rc = WOkHttp.getResponseCode(error);
                data.putInt("rc", rc);

                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String resp = new String(error.networkResponse.data);
                        JSONObject json = new JSONObject(resp);
                        JSONArray jErrors = json.getJSONArray("errors");
                        if (jErrors.length() > 0) {
                            String errorString = jErrors.getString(0);
                            data.putString(ERROR, errorString);
                        }
                    } catch (JSONException e) {
                    }
                }

                reportFailure("/user/update_nickname", error, listener, CHANGE_NICKNAME, false, data);
            }
        });
    }

    // An empty query fails at once without a request. Locations are parsed into WPoi WFeeds; a
    // parse failure still reports success but with a null Bundle, so listeners must allow null
    // data. Coordinates are sent only when both are non-zero.
    public void placesSearchAutoComplete(final String query, double lat, double lon,
                                         final WRequestListener listener, Object requestTag) {
        if (!TextUtils.isEmpty(query)) {
            List<NameValuePair> formData = new ArrayList<>();
            formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
            formData.add(new BasicNameValuePair("query", query));
            if (lat != 0 && lon != 0) {
                formData.add(new BasicNameValuePair("lat", Double.toString(lat)));
                formData.add(new BasicNameValuePair("lon", Double.toString(lon)));
            }

            final String url = "/search/suggest/autocomplete";
            WOkHttp.get(url, formData, new CallbackI<String>() {
                @Override
                public void onResponse(String response) {
                    Bundle data = null;
                    try {
                        ArrayList<WFeed> feeds = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("locations")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("locations");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                feeds.add(new WFeed(W.WType.WPoi, jsonArray.getJSONObject(i)));
                            }
                        }

                        data = new Bundle();
                        data.putParcelableArrayList("wfeeds", feeds);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    notifyListener(listener, PLACES_SEARCH_AUTOCOMPLETE, true, data);
                }
                @Override
                public void onFailure(VolleyError error) {
                    int rc = WOkHttp.getResponseCode(error);
                    Logger2.e(logTag, "VolleyError: "
                            + executor + " status=" + rc + " on "
                            + url);
                    notifyListener(listener, PLACES_SEARCH_AUTOCOMPLETE, false, null);
                }
            }, requestTag);
        } else {
            notifyListener(listener, PLACES_SEARCH_AUTOCOMPLETE, false, null);
        }
    }

    // Static page fetch for group search, 40 results per page with the NSFW preference included.
    // An empty body or a parse failure still reports success with an empty Bundle; the scroll id
    // defaults to END_OF_FEED.
    public static void pageGroupSearchResults(String scrollId, final WRequestListener listener,
                                              Object tag) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(SCROLL_ID, scrollId));
        params.add(new BasicNameValuePair(SME, String.valueOf(WPrefs.showNSFW())));
        params.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        params.add(new BasicNameValuePair(LIMIT, String.valueOf(40)));

        WOkHttp.get("/search_scroll", params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle data = new Bundle();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("tribe");
                        String scrollId = jsonObject.optString(SCROLL_ID, END_OF_FEED);
                        JSONArray tribesArray = jsonObject.getJSONArray("items");
                        ArrayList<WFeed> results = new ArrayList<>(tribesArray.length());
                        for (int i = 0; i < tribesArray.length(); i++) {
                            JSONObject tribeObj = tribesArray.optJSONObject(i);
                            results.add(new WFeed(W.WType.WPoi, tribeObj));
                        }
                        data.putParcelableArrayList("results", results);
                        data.putString(SCROLL_ID, scrollId);
                        data.putString(RESPONSE_BODY, response);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                notifyListener(listener, PAGE_GROUP_SEARCH, true, data);
            }
            @Override
            public void onFailure(VolleyError error) {
                int customRc = WOkHttp.getResponseCode(error);
                Bundle data = new Bundle();
                data.putInt("rc", customRc);
                reportFailure("/search_scroll", error, listener, PAGE_GROUP_SEARCH, false, data);
            }
        }, tag);
    }

    // Records one poll vote; success carries no data and failure goes through reportFailure.
    public void pollVote(String feedId, String pollId, String optionId, final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        params.add(new BasicNameValuePair("feed_id", feedId));
        params.add(new BasicNameValuePair("poll_id", pollId));
        params.add(new BasicNameValuePair("option_id", optionId));

        final String url = W_BASE + "/polls/vote";
        WOkHttp.post(url, null, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, POLL_VOTE, true, null);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, POLL_VOTE, false, null);
            }
        });
    }

    // Sends a star rating and text with no listener; a failure is only logged.
    public void postUserFeedback(String feedback, int numberOfStars) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair("body", feedback));
        formData.add(new BasicNameValuePair("number_of_stars", String.valueOf(numberOfStars)));

        WOkHttp.post("/review/feedback", null, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {}

            @Override
            public void onFailure(VolleyError error) {
                WOkHttp.LogVolleyError(error, "/review/feedback");
            }
        });
    }

    // Called for each read-status socket event. If its clientId is a pending read id, the event id
    // is held and that id leaves the pending list; once the list is empty all held ids are acked
    // together. Any other event is acked at once. Example: pending [a, b]; the event for a is
    // held, and the event for b empties the list, so both are acked in one request.
    public void queueReadStatusUpdateEventAck(WChatSocketEvent e) {
        if (pendingReadMids.contains(e.clientId)){
            queuedReadEventIds.add(e.eventId);
            pendingReadMids.remove(e.clientId);
            if (pendingReadMids.size() == 0){
                sendQueuedReadEvents();
            }
        } else {
            List<String> eventIds = new ArrayList<>();
            eventIds.add(e.eventId);
            ack_events(eventIds, null);
        }
    }

    // The same three pairs go in both pair lists passed to post. The listener gets an empty Bundle
    // rather than null on both outcomes.
    public void rateChat(final int chatRating, String conversationId, final WRequestListener listener) {
        List<NameValuePair> formGetData = new ArrayList<>();
        formGetData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        formGetData.add(new BasicNameValuePair("rating", Integer.toString(chatRating)));
        formGetData.add(new BasicNameValuePair(W_CID, conversationId));

        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair("rating", Integer.toString(chatRating)));
        formData.add(new BasicNameValuePair(W_CID, conversationId));
        String url = "/messaging/rate";
        WOkHttp.post(url, formData, formGetData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    Bundle data = new Bundle();
                    listener.onComplete(RATE_CHAT, true, data);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                if (listener != null) {
                    Bundle data = new Bundle();
                    listener.onComplete(RATE_CHAT, false, data);
                }
            }
        });
    }

    // Copies only the keys present into WPrefs; a missing key leaves the stored preference alone.
    // sme, age and gender use strict getters, so a bad value throws and skips every key after it.
    // The push flags use optBoolean, which turns a value that is neither a boolean nor a boolean
    // string into false.
    private void applyUserSettings(String response) {
        try {
            JSONObject j  = new JSONObject(response);
            if (j.has("sme")) {
                boolean sme = j.getBoolean("sme");
                WPrefs.showNSFW(sme);
            }
            if (j.has("age")) {
                WPrefs.profileMyAge(j.getString("age"));
            }
            if (j.has("gender")) {
                WPrefs.profileMyGender(j.getString("gender"));
            }
            if (j.has("push_geo")) {
                WPrefs.notifyOfNearby(j.optBoolean("push_geo"));
            }
            if (j.has("push_new_feed_post")) {
                WPrefs.notifyOfGroups(j.optBoolean("push_new_feed_post"));
            }
            if (j.has("push_heart")) {
                WPrefs.notifyOfHearts(j.optBoolean("push_heart"));
            }
            if (j.has("push_reply")) {
                WPrefs.notifyOfReplies(j.optBoolean("push_reply"));
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Static. Looks up a feed related to the whisper and, when one is suggested, publishes
    // show_reply_to_join_group_tooltip with the whisper's parent wid and signals success. A
    // missing suggested object throws NullPointerException, caught as failure; a suggested object
    // without a feed gives no callback at all.
    public static void getReplyPopup(final W wWhisper, final WRequestListener listener) {
        final String url = "/whisper/" + wWhisper.wid + "/related";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(UID, Whisper.getCurrentUid()));

        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject suggested = new JSONObject(response).optJSONObject("suggested");
                    JSONObject feedJson = suggested.optJSONObject("feed");
                    if (feedJson != null) {
                        Bundle data = new Bundle();
                        data.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, feedJson));
                        EventBus.publish("show_reply_to_join_group_tooltip",
                                         wWhisper.parentWid, data);
                        notifyListener(listener, REPLY_POPUP, true, null);
                    }
                } catch (JSONException | NullPointerException e) {
                    notifyListener(listener, REPLY_POPUP, false, null);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                notifyListener(listener, REPLY_POPUP, false, null);
            }
        });
    }

    // Registers the push token with the messaging server on a new thread. An empty token is
    // tracked and dropped. Without a cached login nothing is sent and only a Crashlytics record is
    // made, with no listener call. The service is sent as GCM.
    public void registerPushTokenWithTigerText(final String token,
                                               final WRequestListener listener) {
        if (TextUtils.isEmpty(token)) {
            Analytics.trackEventWeaverOnly("WEventType_PushCredentials_Null_Or_Empty",
                    new BasicNameValuePair("uid", WPrefs.uid()));
            return;
        }

        Thread appInfo = new Thread() {
            @Override
            public void run() {
                if (WUser.ttlogin() != null) {
                    final String url = WPrefs.remoteMessagingServerAddress() + "/v1/push";

                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("service", "GCM"));
                    params.add(new BasicNameValuePair("token", token));

                    List<NameValuePair> formData = new ArrayList<>();
                    formData.add(new BasicNameValuePair("Authorization",
                            "Basic " + WUser.ttlogin()));

                    WOkHttp.post(url, formData, null, params, 0, new CallbackI<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger2.v(logTag, "TT v1/push response: " + response);
                            notifyListener(listener, USER_TOKEN, true, null);
                        }
                        @Override
                        public void onFailure(VolleyError error) {
                            int rc = WOkHttp.getResponseCode(error);
                            Logger2.e(logTag, "TT v1/push response: " + String.valueOf(rc));
                            String eventString = "Tiger Text V1 Push Failed";
                            Analytics.trackEventWeaverOnly(eventString,
                                    new BasicNameValuePair("uid", Whisper.getCurrentUid()),
                                    new BasicNameValuePair("extra", String.valueOf(rc)));

                            String message = eventString + " - " + String.valueOf(rc);
                            FirebaseCrashlytics.getInstance().recordException(new Exception(message));
                            reportFailure(url, error, listener, USER_TOKEN, false, null);
                        }
                    });
                } else {
                    String message = "Registering push token with no TT login";
                    FirebaseCrashlytics.getInstance().recordException(new Exception(message));
                }
            }
        };

        appInfo.start();
    }

    // Registers the push token with the app backend, sending uid, token and type android in both
    // pair lists. An empty token is tracked and dropped without a callback.
    public void registerPushTokenWithWhisper(final String token, final WRequestListener listener) {
        if (TextUtils.isEmpty(token)) {
            Analytics.trackEventWeaverOnly("WEventType_PushCredentials_Null_Or_Empty",
                    new BasicNameValuePair("uid", WPrefs.uid()));
            return;
        }

        List<NameValuePair> formPostData = new ArrayList<>();
        formPostData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        formPostData.add(new BasicNameValuePair("token", token));
        formPostData.add(new BasicNameValuePair(TYPE, "android"));

        List<NameValuePair> formGetData = new ArrayList<>();
        formGetData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        formGetData.add(new BasicNameValuePair("token", token));
        formGetData.add(new BasicNameValuePair(TYPE, "android"));

        final String url = "/user/token";
        WOkHttp.post(url, formPostData, formGetData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, USER_TOKEN, true, null);
            }
            @Override
            public void onFailure(VolleyError error) {
                int rc = WOkHttp.getResponseCode(error);
                String message = "Failed to register FCM token with backend - " + String.valueOf(rc);
                FirebaseCrashlytics.getInstance().recordException(new Exception(message));
                reportFailure(url, error, listener, USER_TOKEN, false, null);
            }
        });
    }

    // Shows a removing toast at once. On success it clears every group-placement field on the
    // whisper, persists it through WCore.updateWhisper and publishes browser_whisper_flagged. On
    // failure the same toast turns into a longer error message. removeUser is sent as remove_user
    // true or false.
    public void removeWhisperAndUserFromGroup(final W wWhisper,
                                              boolean removeUser,
                                              final WRequestListener listener) {
        Context ctx = Whisper.getAppContext();
        final Toast toast = Toast.makeText(ctx, ctx.getResources().getString(R.string.removing_whisper),
                Toast.LENGTH_SHORT);
        toast.show();

        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair(WID, wWhisper.wid));
        formData.add(new BasicNameValuePair(FEED_ID, wWhisper.toPlaceId));

        String removeUserStr = removeUser ? "true" : "false";
        formData.add(new BasicNameValuePair("remove_user", removeUserStr));

        String url = "/feeds/remove";
        WOkHttp.post(url, null, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                wWhisper.poi = "";
                wWhisper.toPlaceId = "";
                wWhisper.toPlaceDisplayName = "";
                wWhisper.toPlaceImageUrlBrowser = "";
                wWhisper.toPlaceImageUrlHome = "";
                wWhisper.toPlaceImageUrlList = "";
                wWhisper.toPlaceSubtype = "";
                wWhisper.toPlaceType = "";
                WCore.updateWhisper(Whisper.getAppContext(), wWhisper, wWhisper.toContentValues());
                Bundle data = new Bundle();
                data.putParcelable("w", wWhisper);
                EventBus.publish("browser_whisper_flagged", null, data);
                notifyListener(listener, REMOVE_WHISPER_FROM_GROUP, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                toast.setText(R.string.remove_whisper_from_group_error);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
                WOkHttp.LogVolleyError(error, "/feeds/remove");
                Bundle data = new Bundle();
                data.putParcelable("w", wWhisper);
                notifyListener(listener, REMOVE_WHISPER_FROM_GROUP, false, data);
            }
        });
    }

    // Sets a new pin with forced=true. On success it also turns on pin_enabled through
    // updateUserSettings with no listener, and reports RESET_PIN without waiting for that second
    // call.
    public void resetPin(String pin, final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("forced", "true"));
        params.add(new BasicNameValuePair(W_PIN, pin));
        params.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));

        final String url = "/user/pin";
        WOkHttp.post(url, null, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                WRemote.remote().updateUserSettings(null, new Pair<>("pin_enabled", "true"));
                notifyListener(listener, RESET_PIN, true, null);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, RESET_PIN, false, null);
            }
        });
    }

    // Sends the raw, untrimmed query Base64-encoded, asking for 40 tribe results, which are sorted
    // locally with SortComparator before return. A missing items array yields an empty result list
    // rather than failure, and an empty query fails at once.
    public void searchFeeds(final String query, final WRequestListener listener, Object requestTag) {
        if (!TextUtils.isEmpty(query)) {
            List<NameValuePair> formData = new ArrayList<>();
            formData.add(new BasicNameValuePair(LIMIT, "40"));
            formData.add(new BasicNameValuePair(QUERY_TYPE, "tribe"));
            formData.add(new BasicNameValuePair("query",
                    Base64.encodeToString(query.getBytes(), Base64.DEFAULT)));

            String url = "/search";
            WOkHttp.get(url, formData, new CallbackI<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Bundle data = new Bundle();
                        JSONObject tribeObj = new JSONObject(response).getJSONObject("tribe");
                        JSONArray tribesArray = tribeObj.optJSONArray("items");
                        int length = tribesArray == null ? 0 : tribesArray.length();
                        ArrayList<WFeed> results = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            WFeed feed = new WFeed(W.WType.WPoi, tribesArray.getJSONObject(i));
                            results.add(feed);
                        }
                        Collections.sort(results, new SortComparator());
                        data.putString("query", query);
                        data.putParcelableArrayList("results", results);
                        data.putString(SCROLL_ID, tribeObj.optString(SCROLL_ID, END_OF_FEED));
                        notifyListener(listener, FEEDS_SEARCH, true, data);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        reportFailure("/search", e, listener, FEEDS_SEARCH,
                                false, null);
                    }
                }
                @Override
                public void onFailure(VolleyError error) {
                    reportFailure("/search", error, listener, FEEDS_SEARCH, false, null);
                }
            } , requestTag);
        } else {
            notifyListener(listener, FEEDS_SEARCH, false, null);
        }
    }

    // query must not be null because it is split. The query itself is sent as q, and analytics
    // record the term before the request.
    public void searchGiphy(final String query,final WRequestListener listener) {

        final String[] words = query.split(" ");
        if (words.length <= 0)
            return;

        StringBuilder searchString = new StringBuilder();
        searchString.append(words[0]);
        for (int x = 1; x < words.length; x++) {
            searchString.append("+").append(words[x]);
        }

        Analytics.trackEvent("Gif Search", new BasicNameValuePair("Search Term", query));

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("q", query));
        params.add(new BasicNameValuePair("api_key", Whisper.GIPHY_API_KEY));
        params.add(new BasicNameValuePair("rating", "pg"));
        params.add(new BasicNameValuePair("limit", "100"));

        String url = WhisperRemoteClient.GIPHY_HOST + "/v1/gifs/search";
        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle b = new Bundle();
                b.putString("response", response);
                notifyListener(listener, GIPHY_SEARCH , true, b);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(WhisperRemoteClient.GIPHY_HOST + "/v1/gifs/search", error, listener, GIPHY_SEARCH,
                              false, null);
            }
        });
    }

    // Sends a flag for the whisper, with isNSFW and isTribe as reason and sub_reason; the toast
    // says deleting for the user's own whisper and flagging otherwise. On success the toast is
    // cancelled, the wid recorded as flagged, own-whisper counters decremented by reply or
    // top-level, and the whisper published on each topic passed in.
    public void secureFlag(final W wWhisper, String isNSFW, String isTribe,
                           final String... topicsToUpdate) {
        Context ctx = Whisper.getAppContext();
        int message = wWhisper.mine ? R.string.deleting_whisper :
                R.string.flagging_whisper;
        final Toast toast = Toast.makeText(ctx, ctx.getString(message),
                Toast.LENGTH_SHORT);
        toast.show();
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair(WID, wWhisper.wid));
        formData.add(new BasicNameValuePair("reason", isNSFW));
        formData.add(new BasicNameValuePair("sub_reason", isTribe));
        formData.add(new BasicNameValuePair("origin", wWhisper.origin));
        if (wWhisper.recommenderName != null) {
            formData.add(new BasicNameValuePair("recommender", wWhisper.recommenderName));
        }

        WOkHttp.post("/whisper/flag", null, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                toast.cancel();
                WCore.addFlaggedWhisper(Whisper.getAppContext(), wWhisper.wid);

                if (wWhisper.mine) {
                    if (wWhisper.hasParent()) {
                        WPrefs.decrementReplyWhisperCount();
                    } else {
                        WPrefs.decrementTopLevelWhisperCount();
                    }
                }

                Bundle data = new Bundle();
                data.putParcelable("w", wWhisper);
                for (String topic : topicsToUpdate) {
                    EventBus.publish(topic, null, data);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                toast.setText(R.string.oops_try_again);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
                WOkHttp.LogVolleyError(error, "/whisper/flag");
            }
        });
    }

    // Sends a heart with no listener; secureUnheart sends the same fields as a DELETE.
    public void secureHeart(W wWhisper) {
        List<NameValuePair> formPostData = new ArrayList<>();
        formPostData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        formPostData.add(new BasicNameValuePair(WID, wWhisper.wid));
        formPostData.add(new BasicNameValuePair("origin", wWhisper.origin));
        if (wWhisper.recommenderName != null) {
            formPostData.add(new BasicNameValuePair("recommender", wWhisper.recommenderName));
        }

        WOkHttp.post("/whisper/me2", null, formPostData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {}
            @Override
            public void onFailure(VolleyError error) {
                WOkHttp.LogVolleyError(error, "/whisper/me2");
            }
        });
    }

    // Same fields as secureHeart, placed in a map because the delete call takes a HashMap.
    public void secureUnheart(W wWhisper) {
        HashMap<String,String> formDeleteData = new HashMap<>();
        formDeleteData.put(W_UID, Whisper.getCurrentUid());
        formDeleteData.put(WID, wWhisper.wid);
        formDeleteData.put("origin", wWhisper.origin);
        if (wWhisper.recommenderName != null) {
            formDeleteData.put("recommender", wWhisper.recommenderName);
        }

        WOkHttp.delete("/whisper/me2", formDeleteData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {}
            @Override
            public void onFailure(VolleyError error) {
                WOkHttp.LogVolleyError(error, "/whisper/me2");
            }
        });
    }

    // Posts the caller's JSON unchanged; shares INVITATION_FROM_WHISPER with
    // sendFeedInvitationFromWhisper.
    public void sendAnonymousInvitationToContactFriends(JSONObject jsonObject, final WRequestListener listener) {
        final String url = "/feeds/anonymous_invite";
        WOkHttp.postWithJSON(url, null, jsonObject.toString(), new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, INVITATION_FROM_WHISPER, true, null);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, INVITATION_FROM_WHISPER, false, null);

            }
        });
    }

    // An empty feed id returns silently. The same pair list is passed as both pair arguments to
    // post.
    public void sendFeedInvitationFromWhisper(final String wid, final String feedId,
                                              final WRequestListener listener) {
        if (TextUtils.isEmpty(feedId)) {
            return;
        }

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        params.add(new BasicNameValuePair(FEED_ID, feedId));
        params.add(new BasicNameValuePair(WID, wid));

        final String url = "/feeds/invite_by_whisper";
        WOkHttp.post(url, params, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, INVITATION_FROM_WHISPER, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
               reportFailure(url, error, listener, INVITATION_FROM_WHISPER, false, null);
            }
        });
    }

    // Flushes held read events in a single ack; nothing is sent when none are held. The copy is
    // passed before clearing, so clearing cannot empty the request.
    public void sendQueuedReadEvents(){
        if (queuedReadEventIds.size() > 0) {
            ArrayList<String> eventIds = new ArrayList<>(queuedReadEventIds);
            ack_events(eventIds, null);
            queuedReadEventIds.clear();
        }
    }

    // Reports success even when short_url is missing from the reply; the Bundle is then empty.
    public void shortUrl(String wid, final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));

        final String url = W_BASE + "/whisper/shortened/" + wid;
        WOkHttp.get(url, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                String data = null;
                try {
                    JSONObject j = new JSONObject(response);
                    data = j.getString("short_url");
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Logger2.e(logTag, "exception: " + e);
                }

                Bundle b = new Bundle();
                if (data != null) {
                    b.putString("short_url", data);
                }
                notifyListener(listener, SHORTURL, true, b);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, SHORTURL, false, null);
            }
        });
    }

    // Coordinates are sent only when both are non-zero, and dismissed_school_feed=true is added
    // once the user has dismissed the empty school feed. The raw reply goes back under wfeeds.
    public void significantPlaces(double lat, double lon, final WRequestListener listener,
                                  Object requestTag) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        if (lat != 0 && lon != 0) {
            formData.add(new BasicNameValuePair(LAT, Double.toString(lat)));
            formData.add(new BasicNameValuePair(LON, Double.toString(lon)));
        }

        if (WPrefs.hasDismissedEmptySchoolFeed()) {
            formData.add(new BasicNameValuePair("dismissed_school_feed", "true"));
        }

        final String url = "/user/significant_places/";
        WOkHttp.get(url, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle data = new Bundle();
                data.putString("wfeeds", response);
                notifyListener(listener, SIGNIFICANT_PLACES, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                int rc = WOkHttp.getResponseCode(error);
                Logger2.e(logTag, "VolleyError: " + executor + " status=" + rc + " on " + url);
                notifyListener(listener, SIGNIFICANT_PLACES, false, null);
            }
        }, requestTag);
    }

    // Each feed in the reply is parsed as WStory and returned under stories.
    public void stories(final WRequestListener listener) {

        List<NameValuePair> params = new ArrayList<>();
        final String url = W_BASE + "/stories";

        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                int length;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("feeds");
                    length = jsonArray.length();
                    ArrayList<WFeed> stories = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        stories.add(new WFeed(W.WType.WStory, jsonArray.getJSONObject(i)));
                    }

                    Bundle data = new Bundle();
                    data.putParcelableArrayList("stories", stories);
                    notifyListener(listener, STORIES, true, data);
                } catch (JSONException e) {
                    reportFailure(url, e, listener, STORIES, false, null);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, STORIES, false, null);
            }
        });
    }

    // params here is a single string of types, not a pair list. The text is URL-encoded with +
    // turned into %20, so "new york" becomes "new%20york". Feeds are parsed as WTopic and returned
    // as an array under ts.
    public void topics(final String text, String parentWid, final WRequestListener listener, String params) {
        List<NameValuePair> params2 = new ArrayList<>();

        if(text != null) {
            params2.add(new BasicNameValuePair("query", URLEncoder.encode(text).replaceAll("\\+", "%20")));
        }
        if(params != null) {
            params2.add(new BasicNameValuePair("types", params));
        }
        if(parentWid != null) {
            params2.add(new BasicNameValuePair("parent_wid", parentWid));
        }

        String url = "/search/suggest/";
        WOkHttp.get(url, params2, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<WFeed> ts;

                int length;
                JSONArray jsonArray;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonArray = jsonObject.getJSONArray("feeds");
                    length = jsonArray.length();
                    ts = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        ts.add(new WFeed(W.WType.WTopic, jsonArray.getJSONObject(i)));
                    }

                    WFeed[] sets = ts.toArray(new WFeed[ts.size()]);

                    // Bundle data
                    Bundle b = new Bundle();
                    b.putParcelableArray("ts", sets);
                    notifyListener(listener, TOPICS, true, b);
                } catch (JSONException e) {
                    reportFailure("/search/suggest/", e, listener, TOPICS, false, null);
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure("/search/suggest/", error, listener, TOPICS, false, null);
            }
        });
    }

    // Requires a current uid; without one it fails at once. The JSON is sent Base64-encoded under
    // data to WEAVER_BASE. Both last-heartbeat times are stamped right after the post call, before
    // any reply, so a failed heartbeat is stamped too.
    public void trackHeartbeart(JSONObject params, final WRequestListener listener) {
        if (!TextUtils.isEmpty(Whisper.getCurrentUid())) {
            List<NameValuePair> urlParams = new ArrayList<>();
            urlParams.add(new BasicNameValuePair(UID, Whisper.getCurrentUid()));

            List<NameValuePair> postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("data", Base64.encodeToString(params.toString()
                                                        .getBytes(), Base64.DEFAULT)));

            final String url = WEAVER_BASE + "/heartbeat/";
            WOkHttp.post(url, urlParams, postParams, new CallbackI<String>() {
                @Override
                public void onResponse(String response) {
                    Bundle data = new Bundle();
                    data.putString(KEY_DATA, response);
                    notifyListener(listener, HEARTBEAT, true, data);
                }
                @Override
                public void onFailure(VolleyError error) {
                    int statusCode = WOkHttp.LogVolleyError(error, url);
                    Analytics.trackEventWeaverOnly("Network Request Failure",
                            new BasicNameValuePair("Endpoint", url),
                            new BasicNameValuePair("Status Code", String.valueOf(statusCode)));
                    notifyListener(listener, HEARTBEAT, false, null);
                }
            });
            WPrefs.setAppLastHeartbeat(System.currentTimeMillis());
            WPrefs.setAppRatingLastHeartbeat(System.currentTimeMillis());
        } else {
            Logger2.e(logTag, "Skipping heartbeat because no UID");
            notifyListener(listener, HEARTBEAT, false, null);
        }

    }

    // Posts the array of viewed items for the current uid and reports under request id TRACK.
    public void trackViews(JSONArray jsonArray, final WRequestListener listener) {
        final String url = "/whispers/viewed/" + Whisper.getCurrentUid();
        WOkHttp.postWithJSON(url, null, jsonArray.toString(), new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, TRACK, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, TRACK, false, null);
            }
        });
    }

    // Translates a phrase to one GIF and returns the fixed_height rendition's url, width and
    // height. Missing numbers become 0 through optInt, while a missing nesting object throws and
    // fails.
    public void translateSearchGiphy(String query, final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("s", query));
        params.add(new BasicNameValuePair("api_key", Whisper.GIPHY_API_KEY));
        params.add(new BasicNameValuePair("rating", "pg"));
        params.add(new BasicNameValuePair("limit", "100"));

        final String url = WhisperRemoteClient.GIPHY_HOST + "/v1/gifs/translate";
        WOkHttp.get(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    String imageUrl = j.getJSONObject("data").getJSONObject("images").
                            getJSONObject("fixed_height").optString("url");
                    int height = j.getJSONObject("data").getJSONObject("images").
                            getJSONObject("fixed_height").optInt("height");
                    int width = j.getJSONObject("data").getJSONObject("images").
                            getJSONObject("fixed_height").optInt("width");
                    Bundle b = new Bundle();
                    b.putString("url", imageUrl);
                    b.putInt("width", width);
                    b.putInt("height", height);
                    notifyListener(listener, GIPHY_SEARCH_TRANSLATE, true, b);
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    reportFailure(url, e, listener, GIPHY_SEARCH_TRANSLATE, false, null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, GIPHY_SEARCH_TRANSLATE, false, null);
            }
        });
    }

    // Async credential fetch: each of tt_key, tt_secret and tt_token that is present is stored
    // through WUser. The listener gets success only when all three are non-empty. If any is
    // missing or empty the gaps are recorded and the listener is not called at all; parse errors
    // and network failures report false.
    public void ttauth(final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));

        String url = "/messaging/conversations/tt_auth";
        WOkHttp.get(url, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.v(logTag, "TTauth response received");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String ttKey = null;
                    String ttSecret = null;
                    String ttToken = null;

                    if (jsonObject.has("tt_key")) {
                        ttKey = jsonObject.getString("tt_key");
                        WUser.setTTKey(ttKey);
                    }

                    if (jsonObject.has("tt_secret")) {
                        ttSecret = jsonObject.getString("tt_secret");
                        WUser.setTTSecret(ttSecret);
                    }

                    if (jsonObject.has("tt_token")) {
                        ttToken = jsonObject.getString("tt_token");
                        WUser.setTTToken(ttToken);
                    }

                    if (ttKey != null && ttSecret != null && ttToken != null
                            && !TextUtils.isEmpty(ttKey) && !TextUtils.isEmpty(ttSecret)
                            && !TextUtils.isEmpty(ttToken)) {
                        if (listener != null) {
                            listener.onComplete(TTAUTH, true, null);
                        }
                    } else {
                        if (ttKey == null || TextUtils.isEmpty(ttKey)) {
                            FirebaseCrashlytics.getInstance().recordException(
                                    new Exception("Null TTKEY"));
                        }
                        if (ttSecret == null || TextUtils.isEmpty(ttSecret)) {
                            FirebaseCrashlytics.getInstance().recordException(
                                    new Exception("Null TTSECRET"));
                        }
                        if (ttToken == null || TextUtils.isEmpty(ttToken)) {
                            FirebaseCrashlytics.getInstance().recordException(
                                    new Exception("Null TTTOKEN"));
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (listener != null) {
                        listener.onComplete(TTAUTH, false, null);
                    }
                }
            }
            @Override
            public void onFailure(VolleyError error) {
                WOkHttp.LogVolleyError(error, "/messaging/conversations/tt_auth");

                if (listener != null) {
                    listener.onComplete(TTAUTH, false, null);
                }
            }
        });
    }

    // Blocking credential fetch that waits for a uid and then the network, so it must run off the
    // main thread. With all three parts non-empty it sets WUser.ttlogin to null; otherwise it
    // records which parts were missing plus a general failure. Non-200 statuses are reported as
    // messaging errors, and nothing is returned to the caller.
    public void ttauth_sync() {
        String url = W_BASE + "/messaging/conversations/tt_auth";
        WRequest request;
        try {
            RemoteSetup.waitForUid();
            request = new WRequest(url, WUtil.buildQueryString("uid", Whisper.getCurrentUid()));
            HttpURLConnection huc = request.connect();
            int rc = huc.getResponseCode();
            // With a 200, read the tt credentials from the response
            if (rc == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                String response = br.readLine();
                Logger2.v(logTag, "TTauth response received");
                JSONObject jsonObject = new JSONObject(response);
                String ttKey = null;
                String ttSecret = null;
                String ttToken = null;

                if (jsonObject.has("tt_key")) {
                    ttKey = jsonObject.getString("tt_key");
                    WUser.setTTKey(ttKey);
                }

                if (jsonObject.has("tt_secret")) {
                    ttSecret = jsonObject.getString("tt_secret");
                    WUser.setTTSecret(ttSecret);
                }

                if (jsonObject.has("tt_token")) {
                    ttToken = jsonObject.getString("tt_token");
                    WUser.setTTToken(ttToken);
                }

                if (ttKey != null && ttSecret != null && ttToken != null
                        && !TextUtils.isEmpty(ttKey) && !TextUtils.isEmpty(ttSecret)
                        && !TextUtils.isEmpty(ttToken)) {
                    WUser.ttlogin = null;
                } else {
                    if (ttKey == null || TextUtils.isEmpty(ttKey)) {
                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Null TTKEY"));
                    }
                    if (ttSecret == null || TextUtils.isEmpty(ttSecret)) {
                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Null TTSECRET"));
                    }
                    if (ttToken == null || TextUtils.isEmpty(ttToken)) {
                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Null TTTOKEN"));
                    }
                    FirebaseCrashlytics.getInstance().recordException(
                            new Exception(("Fail TTAuth")));
                }
            } else {
                WRequest.sendMessagingError("messaging/conversations/tt_auth", rc);
            }
            huc.disconnect();
        } catch (InterruptedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.e(logTag, "/messaging/conversations/tt_auth interrupted while waiting for UID Exception: " + e);
            Analytics.trackEvent("/messaging/conversations/tt_auth interrupted while waiting for UID");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Marks the conversation accepted on the server; success carries no data.
    public void updateConversationAccepted(final String cid, final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair(W_CID, cid));

        final String url = "/messaging/conversations/accept";
        WOkHttp.post(url, null, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, UPDATE_ACCEPTED, true, null);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(url, error, listener, UPDATE_ACCEPTED, false, null);
            }
        });
    }

    // Follows the createFeed pattern on /feeds/update, tracking the edit first. A null description
    // becomes an empty string, and a JSON build failure fails at once without a request.
    public void updateFeed(String type, String feedId, String name,
                           String description, final WRequestListener listener) {

        Analytics.trackEvent("Tribe Edited",
                new BasicNameValuePair("feed_name", name),
                new BasicNameValuePair(FEED_ID, feedId),
                new BasicNameValuePair("feed_description", description));

        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));

        JSONObject jb = new JSONObject();
        try {
            jb.put("uid", Whisper.getCurrentUid());
            jb.put(FEED_ID, feedId);
            jb.put(TYPE, type);
            jb.put("name", name);
            jb.put("description", description == null ? "" : description);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            jb = null;
        }

        if (jb != null) {
            final String url = "/feeds/update";
            WOkHttp.postWithJSON(url, formData, jb.toString(), new CallbackI<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Bundle data = new Bundle();
                        JSONObject feedJson = new JSONObject(response).getJSONObject("feed");
                        WFeed feed = new WFeed(W.WType.WPoi, feedJson);
                        data.putParcelable("wfeed_key", feed);
                        data.putString(FEED_ID, feed.getFeedId());
                        notifyListener(listener, FEED_UPDATE, true, data);
                        EventBus.publish("fragment_feed_lists_updated", null, data);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        notifyListener(listener, FEED_UPDATE, false, null);
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    Bundle data = new Bundle();
                    if (error.networkResponse != null) {
                        data.putInt(KEY_STATUS_CODE, error.networkResponse.statusCode);
                        data.putString("data", new String(error.networkResponse.data));
                    }
                    reportFailure(url, error, listener, FEED_UPDATE, false, data);
                }
            });
        } else {
            if (listener != null)
                listener.onComplete(FEED_UPDATE, false, null);
        }
    }

    // Sends read and delivered message ids, each comma-joined, in one post; with both lists null
    // or empty nothing is sent. There is no listener, and failures are reported as messaging
    // errors with the logged status.
    public void updateMessageStatuses(final List<String> readMessages,
                                      final List<String> deliveredMessages) {
        final String url = WPrefs.remoteMessagingServerAddress() + "/v1/message/status";
        List<NameValuePair> params = new ArrayList<>();

        if (deliveredMessages != null && deliveredMessages.size() > 0) {
            String messages = android.text.TextUtils.join(",", deliveredMessages);
            params.add(new BasicNameValuePair("delivered", messages));
        }

        if (readMessages != null && readMessages.size() > 0) {
            String messages = android.text.TextUtils.join(",", readMessages);
            params.add(new BasicNameValuePair("read", messages));
        }

        if (params.size() > 0) {
            WOkHttp.addExtraHeader(WPrefs.remoteMessagingServerName(), "Authorization",
                         "Basic " + WUser.ttlogin());

            WOkHttp.post(url, null, null, params, false,
                    0, new CallbackI<String>() {
                @Override
                public void onResponse(String response) {}
                @Override
                public void onFailure(VolleyError error) {
                    WRequest.sendMessagingError("/v1/message/status",
                            WOkHttp.LogVolleyError(error, url));
                    FirebaseCrashlytics.getInstance().recordException(error);
                    WOkHttp.LogVolleyError(error, url);
                }
            });
        }
    }

    // readMessages must not be null here, unlike in updateMessageStatuses. With more than one read
    // id they are added to pendingReadMids and already held read events are flushed; then the
    // statuses are sent.
    public void updateStatuses(List<String> readMessages, List<String> deliveredMessages) {
        if(readMessages.size()>1) {
            pendingReadMids.addAll(readMessages);
            sendQueuedReadEvents();
        }
        updateMessageStatuses(readMessages, deliveredMessages);
    }

    // Posts a batch of location samples for the current uid. Nothing is sent when no locations are
    // given or the uid is empty. Each sample carries its coordinates, time, an extra_json object
    // and a flat metadata string.
    public void updateUserLocation(final WRequestListener listener, final MyLocation... locations) {
        if (locations != null && locations.length > 0 && !TextUtils.isEmpty(Whisper.getCurrentUid())) {
            final String url = W_BASE + "/user/location";
            JSONObject rootObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                boolean nonAdvertiser = WPrefs.hasLimitedAdTracking();
                TelephonyManager tel = (TelephonyManager) Whisper.getAppContext().getSystemService
                                                            (Context.TELEPHONY_SERVICE);
                // getNetworkOperator returns the numeric operator code, not a display name; a
                // missing TelephonyManager gives an empty string.
                String carrierName = tel == null ? "" :
                        tel.getNetworkOperator();

                for (MyLocation location : locations) {

                    // Skip locations rounding to 0/0 or 1/1
                    if ((Math.round(location.getLatitude()) == 0
                            && Math.round(location.getLongitude()) == 0)
                            || (Math.round(location.getLatitude()) == 1
                            && Math.round(location.getLongitude()) == 1)) {
                        // Example: 0.4 and -0.3 round to 0 and 0 and are skipped; 1.2 and 0.9
                        // round to 1 and 1 and are skipped too. Skipped points are tracked with
                        // their coordinates.
                        Analytics.trackEventWeaverOnly("/user/location Not Sent Because Lat/Lon Are Invalid",
                                new BasicNameValuePair("lat", String.valueOf(location.getLatitude())),
                                new BasicNameValuePair("lon", String.valueOf(location.getLongitude())),
                                new BasicNameValuePair("uid", Whisper.getCurrentUid()));
                        continue;
                    }

                    JSONObject extra = new JSONObject();

                    // A. Add the extra data to its own JSON object
                    extra.put("limit_ad_tracking", String.valueOf(nonAdvertiser));
                    extra.put("horizontal_accuracy", location.getAccuracy());
                    extra.put("connected_ssid", location.wifiSSID);
                    extra.put("connected_bssid", location.wifiBSSID);
                    extra.put("speed", location.getSpeed());
                    extra.put("course", location.getBearing());
                    extra.put("connection_type", location.connectionType);
                    extra.put("location_method", location.getProvider());
                    extra.put("location_context", location.appStatus);
                    extra.put("carrier", carrierName);
                    extra.put("altitude", location.getAltitude());

                    // B. Collect the metadata values
                    int sequenceID = location.sequenceID;
                    String appStatus = location.appStatus;
                    float errorRadius = location.getAccuracy();
                    String wifiSSID = location.wifiSSID;

                    // C. Combine location data and extra into a JSONObject for the server
                    JSONObject locationJSON = new JSONObject();
                    locationJSON.put("lat", location.getLatitude());
                    locationJSON.put("lon", location.getLongitude());
                    locationJSON.put("ts", location.getTime());
                    locationJSON.put("extra_json", extra);
                    // Metadata is a flat key:value string, for example
                    // seq_id:7,app_status:<status>,error_radius:12.5,ssid:<ssid>.
                    locationJSON.put("metadata", "seq_id:" + sequenceID + ",app_status:" + appStatus
                                                 + ",error_radius:" + errorRadius + ",ssid:" + wifiSSID);
                    jsonArray.put(locationJSON);
                }

                // If every location was skipped the payload is an empty array, and it is still
                // posted.
                rootObj.put("payload", jsonArray);
                rootObj.put(UID, Whisper.getCurrentUid());
            } catch (JSONException e) {
                Logger2.e(logTag, "updateUserLocation exception - " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            WOkHttp.postWithJSON(url, null, rootObj.toString(), new CallbackI<String>() {
                @Override
                public void onResponse(String response) {
                    Bundle data = new Bundle();
                    // The original array, including skipped points, goes back under keyLocations.
                    data.putParcelableArray(keyLocations, locations);
                    notifyListener(listener, USER_LOCATION, true, data);
                }
                @Override
                public void onFailure(VolleyError error) {
                    reportFailure(url, error, listener, USER_LOCATION, false, null);
                }
            });
        }
    }

    // Each non-null pair becomes a form field named by first, which must be a String, with
    // second.toString() as the value. The same pairs are echoed in the success Bundle; failure
    // returns the status and raw body when a response exists.
    public void updateUserSettings(final WRequestListener listener, Pair... p) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        final Bundle data = new Bundle();
        for (Pair pair : p) {
            if (pair != null) {
                Logger2.v(logTag, "updateUserSettings - key: " + pair.first.toString() +
                        ", value: " + pair.second.toString());
                params.add(new BasicNameValuePair((String) pair.first, pair.second.toString()));
                data.putString((String) pair.first, pair.second.toString());
            }
        }

        final String url = W_BASE + "/user/settings";
        WOkHttp.post(url, null, params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, USER_SETTINGS_UPDATE, true, data);
            }
            @Override
            public void onFailure(VolleyError error) {
                Bundle errBundle = new Bundle();
                if (error.networkResponse != null) {
                    errBundle.putInt(KEY_STATUS_CODE, error.networkResponse.statusCode);
                    errBundle.putString("data", new String(error.networkResponse.data));
                }
                reportFailure(url, error, listener, USER_SETTINGS_UPDATE, false,
                        errBundle);
            }
        });
    }

    // Returns the raw reply under RESPONSE_BODY; failure carries no data and skips reportFailure.
    public void userFeeds(final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair("uid", Whisper.getCurrentUid()));
        WOkHttp.get("/user/feeds", formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle data = new Bundle();
                data.putString(RESPONSE_BODY, response);
                notifyListener(listener, USER_FEEDS, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                notifyListener(listener, USER_FEEDS, false, null);
            }
        });
    }

    // Checks the stored pin for the current uid; success carries rc 200 and failure the real
    // status.
    public void validate(final WRequestListener listener) {
        List<NameValuePair> formData = new ArrayList<>();
        formData.add(new BasicNameValuePair(W_UID, Whisper.getCurrentUid()));
        formData.add(new BasicNameValuePair(W_PIN, WPrefs.pin()));

        String url = "/user/validate";
        WOkHttp.get(url, formData, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                Bundle data = new Bundle();
                data.putInt("rc", 200);
                notifyListener(listener, VALIDATE_PIN, true, data);
            }
            @Override
            public void onFailure(VolleyError error) {
                int rc =  WOkHttp.getResponseCode(error);
                Bundle data = new Bundle();
                data.putInt("rc", rc);
                reportFailure("/user/validate", error, listener, VALIDATE_PIN, false, data);
            }
        });
    }

    public void validateHeaderUnlockCode(final WRequestListener listener, String unlockCode) {
        List<NameValuePair> params = new ArrayList<>();
        // The password parameter is the hex MD5 of the current uid, a fixed salt and the code
        // joined with colons, so the same code gives a different hash for each user.
        String PP = Hashes.md5Hex(Whisper.getCurrentUid() + ":UNLOCK_SALT_PLACEHOLDER:" + unlockCode);
        params.add(new BasicNameValuePair(passwordKey, PP));
        WOkHttp.get("/debug/menu", params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                notifyListener(listener, FETCH_HEADER_PIN, true, null);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure("/debug/menu", error, listener, FETCH_HEADER_PIN, false, null);
            }
        });
    }

    // Same as whisper(wid, false, listener).
    public void whisper(String wid, WRequestListener listener) {
        whisper(wid, false, listener);
    }

    public void whisperImage(final String imageUrl, @NonNull final Bundle data,
                             final WRequestListener listener, Object requestTag,  long timeout,
                             boolean async) {
        Uri imageUri = Uri.parse(imageUrl);
        String path = imageUri.getHost() + imageUri.getPath();
        HashMap<String, String> params = new HashMap<>();
        params.put("v", "0");
        WOkHttp.getImage(path, params, new CallbackI<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (response != null) {
                    data.putParcelable("image", response);
                    data.putString("url", imageUrl);
                }
                notifyListener(listener, WHISPER_IMAGE, true, data);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportFailure(imageUrl, error, listener, WHISPER_IMAGE, false, data);
            }
        }, requestTag, timeout, async);
    }

    // Fetches one whisper, stores it through WCore.addWhisper and returns it under w. With
    // hasReplies true a reply count of 0 is raised to 1. With no listener nothing is parsed or
    // stored; a parse failure still reports success with rc 200 and no w.
    public void whisper(String wid, final boolean hasReplies, final WRequestListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(WID, wid));

        WOkHttp.get("/whisper", params, new CallbackI<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    Bundle b = new Bundle();
                    try {
                        JSONObject j = new JSONObject(response);
                        W w = new W(j);

                        if (hasReplies && w.replies == 0) {
                            w.replies = 1;
                        }

                        // Try to add the whisper
                        WCore.addWhisper(Whisper.getAppContext(), w);
                        b.putParcelable("w", w);

                    }catch(Exception e){
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Logger2.e(logTag, "exception: " + e);
                    }
                    b.putInt("rc", 200);
                    notifyListener(listener, WHISPER_EXISTS, true, b);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                int rc = WOkHttp.getResponseCode(error);
                Bundle data = new Bundle();
                data.putInt("rc", rc);
                reportFailure("/whisper", error, listener, WHISPER_EXISTS, false, data);
            }
        });
    }
}

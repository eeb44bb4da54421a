/*
 * Sends the app's network requests and turns each result into a callback on a WRequestListener.
 * Most public methods build a path plus key/value parameters and hand them to RemoteApi with an
 * anonymous CallbackI. That callback parses the JSON body, writes to local stores such as
 * WhisperPreferences, WhisperDataAccess or SessionManager, and then calls onComplete with one of
 * the integer request codes below, a success flag and a Bundle. Failures mostly pass through
 * reportError and logFailure, which record the error with Crashlytics and analytics before
 * notifying the listener. Messaging calls need SessionManager's ttAuth credentials, which
 * fetchTtAuth, fetchTtAuthBlocking or sendChatMessage obtain, and attachment downloads and chat
 * sends run blocking HttpURLConnection code on the shared executor. Event acknowledgements share
 * the pendingEventIds and ackedEventIds lists across queueMessageStatus, onSocketEvent and
 * flushPendingAcks, and the single instance comes from getInstance.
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
import java.io.OutputStream;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.SessionManager;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.Conversation;
import sh.whisper.data.DynamicAnimations;
import sh.whisper.data.Message2;
import sh.whisper.data.MyLocation;
import sh.whisper.data.SortComparator;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;

import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.WChatFooter;
import sh.whisper.util.Hashes;
import sh.whisper.util.Logger2;
import sh.whisper.util.MultipartBody;
import sh.whisper.util.WUtil;

/**
 * Implementing ConnectivityChangeListener routes connectivity reports to handleConnectivityChange.
 * The constructor is private, so getInstance is the only way to get an instance, although several
 * methods are static and need none.
 */
public class WhisperRemoteClient implements ConnectivityChangeListener {


    /**
     * Tag passed to Logger2 for this class's log lines.
     */
    private static final String LOG_TAG = "WRemote";
    /**
     * Built lazily by getInstance on its first call and then kept for the life of the process.
     */
    private static WhisperRemoteClient INSTANCE;
    public static final int TIMEOUT_MS = 10000;
    /**
     * Last connectivity state seen by handleConnectivityChange. It starts false, so the first
     * report of a connection counts as a reconnect and triggers the retry and the socket restart
     * there.
     */
    public boolean isConnected;
    /**
     * Client ids queued by queueMessageStatus whose matching socket events have not arrived yet.
     * onSocketEvent removes an id when its event comes in, and flushes the collected acks once
     * this list is empty.
     */
    ArrayList<String> pendingEventIds = new ArrayList<>();
    /**
     * Event ids collected by onSocketEvent for pending client ids. flushPendingAcks sends them
     * together in one ackEvents call and then clears the list.
     */
    ArrayList<String> ackedEventIds = new ArrayList<>();
    /**
     * Runs downloadAttachment2 and sendChatMessage off the caller's thread.
     * Executors.newCachedThreadPool creates threads on demand and reuses idle ones, so concurrent
     * sends run in parallel with no ordering between them.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Request codes passed to WRequestListener.onComplete, so a listener shared by several calls
     * can tell which call finished. fetchWithReset passes the ordinal of its W.WType argument
     * instead, and migrateUser passes a code chosen by its caller.
     */
    public static final int CODE_0A = 0;
    public static final int CODE_1A = 1;
    public static final int CODE_2A = 2;
    public static final int CODE_3A = 3;
    public static final int MY_WHISPERS = 4;
    public static final int CODE_5A = 5;
    public static final int CODE_6A = 6;
    public static final int CODE_7A = 7;
    public static final int CODE_8A = 8;
    public static final int CODE_3B = 3;
    private static final int CODE_5B = 5;
    public static final int CODE_10A = 10;
    public static final int IMAGE_SEARCH = 11;
    public static final int CODE_12A = 12;
    public static final int CODE_13A = 13;
    public static final int LOCATIONS = 14;
    public static final int CODE_15A = 15;
    public static final int CODE_16A = 16;
    public static final int TT_AUTH = 17;
    public static final int USER_SETTINGS_UPDATE = 18;
    public static final int CODE_19A = 19;
    public static final int USER_ACTIVITY = 20;
    public static final int NICKNAME_UPDATE = 21;
    public static final int CODE_22A = 22;
    public static final int PIN_VALIDATE = 23;
    public static final int CODE_24A = 24;
    public static final int CODE_25A = 25;
    public static final int CODE_26A = 26;
    public static final int CODE_27A = 27;
    public static final int RESET_PIN = 28;
    public static final int CODE_29A = 29;
    public static final int SEND_MESSAGE = 30;
    public static final int CODE_31A = 31;
    public static final int ATTACHMENT_DOWNLOAD = 32;
    public static final int CODE_33A = 33;
    public static final int CODE_34A = 34;
    public static final int EVENT_ACK = 35;
    public static final int CONVERSATION_BY_GROUP = 36;
    public static final int CODE_37A = 37;
    public static final int BLOCK_CONVERSATION = 38;
    public static final int SEARCH_SUGGEST = 39;
    public static final int CODE_40A = 40;
    public static final int CODE_41A = 41;
    public static final int CODE_42A = 42;
    public static final int SHORT_URL = 43;
    public static final int CODE_44A = 44;
    public static final int FEATURED = 45;
    public static final int CATEGORIES = 46;
    public static final int TRACK = 46;
    public static final int CODE_47A = 47;
    public static final int CODE_48 = 48;
    public static final int EVAL_VERSION = 49;
    public static final int FEED_SUBSCRIBE = 50;
    public static final int CONVERSATIONS_DELETE = 52;
    public static final int FEED_INVITATION = 53;
    public static final int FEED_INVITE = 54;
    public static final int CODE_55 = 55;
    public static final int DEBUG_MENU = 56;
    public static final int CODE_57 = 57;
    public static final int CODE_58 = 58;
    public static final int CODE_59 = 59;
    public static final int CODE_60 = 60;
    public static final int FETCH_WHISPER = 61;
    public static final int CONVERSATIONS = 62;
    public static final int CODE_63 = 63;
    public static final int HIDE_WHISPERS = 64;
    public static final int USER_FEEDS = 65;
    public static final int SIGNIFICANT_PLACES = 66;
    public static final int LOCATION_AUTOCOMPLETE = 67;
    public static final int FEED_DETAIL = 68;
    public static final int PLACES_CREATE = 69;
    public static final int FEED_NOTIFY = 70;
    public static final int LOCATION_UPDATE = 71;
    public static final int USER_SETTINGS = 72;
    public static final int STORIES = 73;
    public static final int RATE_CONVERSATION = 74;
    public static final int CONVERSATION_PROFILE = 75;
    public static final int ACCEPT_CONVERSATION = 76;
    public static final int GIF_SEARCH = 77;
    public static final int GIF_TRANSLATE = 78;
    public static final int GIF_TRENDING = 79;
    public static final int GIF_SEARCH_DEFAULT = 80;
    public static final int IMAGE_DOWNLOAD = 81;
    public static final int GIF_CACHED = 82;
    public static final int POLL_VOTE = 83;
    public static final int FEED_SUBSCRIBERS = 84;
    public static final int TRIBE_SEARCH = 85;
    public static final int FEED_CREATE = 86;
    public static final int FEED_UPDATE = 87;
    public static final int FEED_FLAG = 88;
    public static final int WHISPER_REMOVE = 89;
    public static final int FEED_ADD = 90;
    public static final int SEARCH_SCROLL = 91;
    public static final int RELATED_WHISPERS = 92;
    public static final int SEARCH_MEDIA = 93;
    public static final int SHARE_LINK = 94;
    public static final int CODE_95A = 95;
    public static final int IMAGE_LOAD = 96;
    public static final int HEADER_LIST = 97;
    public static final int TOUCHSTONE = 98;
    public static final int PUSH_TOKEN = 102;
    public static final int CODE_103A = 103;
    public static final int PORT_HTTPS = 443;
    public static final int CODE_0B = 0;
    public static final int CODE_1B = 1;

    /**
     * The methods here build URLs from API_BASE_URL, S3_HOST, GIPHY_HOST and the messaging server
     * address held in WhisperPreferences.
     */
    private static final String HOST_PROD = "prod-android.service.example";
    private static final String HOST_STAGING = "stagingapi.service.example";
    private static final String KEY_PASSWORD = "password";
    public static final String HEADER_PIN = "header_pin";
    public static final String HOST_METRICS = "metrics.partner.example";
    public static final String HOST_APPS = "apps.parent.example";
    private static final String HOST_FACEBOOK = "graph.facebook.com";
    /**
     * Public and mutable, so other code can switch the host. Some methods prefix it to the path,
     * for example user settings, poll votes, categories, featured, stories, short URLs, location
     * updates and the blocking tt_auth call. Others pass a bare path straight to RemoteApi.
     */
    public static String API_BASE_URL = "prod-android.service.example";
    /** Host of the version and header-list files. */
    public static String S3_HOST = "s3-us-west-2.amazonaws.com";
    /** Host of the GIF search. */
    public static String GIPHY_HOST = "api.giphy.com";
    public static final String HOST_TIGERTEXT = "messaging.api.example";

    /**
     * Bundle and parameter keys shared between the request builders here and the listeners that
     * read the Bundles. KEY_UID and KEY_USER_UID hold the same string, "uid".
     */
    public static final String KEY_STATUS_CODE = "status_code";
    public static final String KEY_UID = "uid";
    public static final String KEY_DATA = "data";
    public static final String KEY_WID = "wid";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LON = "lon";
    public static final String KEY_RADIUS = "radius";
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_FEED_ID = "feed_id";
    public static final String KEY_RESPONSE_BODY = "response_body";
    public static final String KEY_RESET = "reset";
    public static final String KEY_SME = "sme";
    public static final String KEY_SORT = "sort";
    public static final String KEY_INCLUDE_ME2 = "include_me2";
    public static final String KEY_TYPE = "type";
    public static final String KEY_QUERY_TYPE = "query_type";
    /**
     * searchScroll and searchTribes store this as the scroll id when the response has no
     * scroll_id, so callers can detect the last page without a null check.
     */
    public final static String END_OF_FEED_VALUE = "end_of_feed";
    /**
     * Bundle key under which many callbacks store the HTTP status: 200 on success, or the value of
     * RemoteApi.statusCodeOf on failure.
     */
    public static final String KEY_RESULT_CODE = "rc";
    public static final String KEY_ERROR = "error";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_BLOCK = "block";
    public static final String KEY_BAND = "band";
    public static final String KEY_CALL_SUCCESS = "call_success";
    private static final String KEY_LOCATIONS = "key_locations";
    public static final String KEY_AUTH_TOKEN = "auth_token";
    public static final String KEY_USER_UID = "uid";
    public static final String KEY_CONVERSATION_ID = "conversation_id";
    public static final String KEY_PIN = "pin";
    public static final String KEY_NONCE = "nonce";
    public static final String KEY_RATING = "rating";
    private static final String KEY_UP_TO_WID = "up_to_wid";
    public static final String KEY_SCROLL_ID = "scroll_id";
    public static final String KEY_LAST_SEARCH_TERM = "last_search_term";


    /**
     * Runs once, from getInstance. The result of the connectivity check is discarded here. The two
     * global headers registered with RemoteApi carry the app version, as "android_" plus
     * versionName, and the platform's http.agent string.
     */
    private WhisperRemoteClient() {
        ConnectionChecker.isConnected(Whisper.getAppContext());
        RemoteApi.putGlobalHeader("Version", "android_" + Whisper.versionName);
        RemoteApi.putGlobalHeader("User-Agent", System.getProperty("http.agent"));
    }



    /**
     * Asks for a whisper related to w. When the response holds suggested.feed, it wraps that as a
     * WFeed, dispatches the reply-to-join tooltip event keyed by w.parentWid and reports success.
     * A response that has "suggested" but no "feed" calls no listener at all.
     */
    public static void fetchRelatedWhispers(final W w, final WRequestListener listener) {
        String url = "/whisper/" + w.wid + "/related";

        List<Pair<String,String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    // optJSONObject returns null when "suggested" is missing. The next line then
                    // throws NullPointerException, which the catch below turns into a failure
                    // callback, the same as for malformed JSON.
                    JSONObject suggestedJson = json.optJSONObject("suggested");

                    JSONObject feedJson = suggestedJson.optJSONObject("feed");

                    if (feedJson != null) {

                        WFeed wf = new WFeed(W.WType.WPoi, feedJson);

                        Bundle dataBundle = new Bundle();
                        dataBundle.putParcelable("wfeed_key", wf);
                        EventBus.dispatchEvent("show_reply_to_join_group_tooltip", w.parentWid, dataBundle);
                        notifyComplete(listener, RELATED_WHISPERS, true, null);
                    }
                } catch (JSONException | NullPointerException e) {
                    notifyComplete(listener, RELATED_WHISPERS, false, null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                notifyComplete(listener, RELATED_WHISPERS, false, null);
            }
        });
    }


    /**
     * Decides whether a file resolves inside WUtil.chatDir by comparing canonical paths, which
     * resolve ".." segments and symbolic links. With chatDir at /d/chat the base becomes
     * "/d/chat/". "/d/chat/m1" passes, "/d/chat/../x" resolves to "/d/x" and fails, and
     * "/d/chat2/m1" fails because of the appended separator; a bare "/d/chat" prefix would have
     * let it through.
     */
    private static boolean isInsideChatDir(File file) throws IOException {
        String base = WUtil.chatDir.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Null-safe dispatch used by every reporting path. With no listener the result is dropped.
     */
    private static void notifyListener(WRequestListener listener, int code, boolean success, Bundle data) {
        if (listener != null)
            listener.onComplete(code, success, data);
    }

    /**
     * Shared by searchImages and suggestImages. When the response has both an "images" array and a
     * non-empty scroll_id, it builds a list of {thumbnail, url} string pairs and reports
     * IMAGE_SEARCH success. If either is missing it returns without calling the listener.
     */
    private void searchImagesRequest(final String path, List<Pair<String, String>> params, final WRequestListener listener) {

        RemoteApi.getWithParams(path, params, new CallbackI<String>() {

            @Override
            public void onFailure(VolleyError error) {
                reportError(path, error, listener, IMAGE_SEARCH, false, null);

            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    JSONArray jsonItems = json.optJSONArray("images");
                    final String scrollId = json.optString(KEY_SCROLL_ID);

                    if (jsonItems == null)
                        return;

                    if (TextUtils.isEmpty(scrollId))
                        return;

                    int itemCount = jsonItems.length();
                    ArrayList<String[]> imagesList = new ArrayList<>();
                    for (int i = 0; i < itemCount; i++) {
                        JSONObject wso = jsonItems.getJSONObject(i);
                        // optString returns "" for an absent key, so both entries are non-null.
                        // Items lacking a thumbnail or url therefore still enter the list, holding
                        // empty strings.
                        String[] images = new String[]{wso.optString("thumbnail"), wso.optString("url")};
                        if (images[0] != null && images[1] != null)
                            imagesList.add(images);
                    }
                    Bundle b = new Bundle();
                    b.putSerializable("l", imagesList);

                    // The scroll id goes back under "ll" only for the full search path. Suggestion
                    // paths contain "suggest" and so yield no paging token.
                    if (!path.contains("suggest")) {
                        b.putString("ll", scrollId);
                    }

                    notifyComplete(listener, IMAGE_SEARCH, true, b);
                } catch (JSONException e) {
                    reportError(path, e, listener, IMAGE_SEARCH, false, null);
                }
            }
        });
    }

    /**
     * Generic paged GET whose result code is type.ordinal() rather than a named constant. It
     * passes the raw body back unparsed, along with the reset flag and, when the parameters carry
     * a "wid", that value, so the listener can match the response to its request.
     */
    public static void fetchWithReset(final String url, List<Pair<String, String>> params, final boolean reset, final W.WType type, final WRequestListener listener, Object tag) {

        // Takes the first "wid" pair. For example, params [("uid","u"),("wid","w9")] make fwid
        // "w9". A null list, or one without that key, leaves fwid null and KEY_WID is left out of
        // the Bundle.
        String wid = null;
        if (params != null) {
            for (Pair<String, String> pair : params) {
                if (pair.first.equals(KEY_WID)) {
                    wid = pair.second;
                    break;
                }
            }
        }
        final String fwid = wid;

        // The tag object is forwarded with the request to RemoteApi.getWithParamsAndTag.
        RemoteApi.getWithParamsAndTag(url, params, new CallbackI<String>() {

            @Override
            public void onFailure(VolleyError error) {
                int resultCode = RemoteApi.statusCodeOf(error);

                Bundle data = new Bundle();
                data.putInt(KEY_RESULT_CODE, resultCode);

                reportError(url, error, listener, type.ordinal(), false, data);
            }

            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putInt(KEY_RESULT_CODE, 200);
                data.putString(KEY_RESPONSE_BODY, responseBody);
                if (fwid != null)
                    data.putString(KEY_WID, fwid);
                data.putBoolean(KEY_RESET, reset);
                notifyComplete(listener, type.ordinal(), true, data);

            }
        }, tag);
    }

    /**
     * Central failure path. errorCode stays -1 unless e is a VolleyError, in which case
     * RemoteApi.logError supplies it. The exception goes to Crashlytics and the path and code go
     * to analytics. Only then is the listener called with the caller's code, success flag and
     * Bundle.
     */
    private static void logFailure(String path, Exception e, WRequestListener listener, int errorType, boolean success, Bundle data) {
        int errorCode = -1;

        if (e instanceof VolleyError) {
            errorCode = RemoteApi.logError((VolleyError) e, path);
        }
        FirebaseCrashlytics.getInstance().recordException(e);
        WhisperAnalytics.trackNetworkRequestFailure(path, errorCode);

        notifyListener(listener, errorType, success, data);
    }

    /**
     * Fetches the next page of a tribe search by scroll id, 40 items at a time, sending the NSFW
     * preference and uid. The response's tribe.items become WFeed objects under "results",
     * together with the next scroll id and the raw body.
     */
    public static void searchScroll(String scrollId, final WRequestListener listener, Object tag) {
        String url = "/search_scroll";

        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>(KEY_SCROLL_ID, scrollId));
        params.add(new Pair<>(KEY_SME, String.valueOf(WhisperPreferences.isShowNsfw())));
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_LIMIT, String.valueOf(40)));

        RemoteApi.getWithParamsAndTag(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                Bundle data = new Bundle();

                // An empty body, or JSON without "tribe" or "items", still reaches notifyComplete
                // below with success true. The listener then gets an empty Bundle, or one without
                // "results" if parsing failed part way.
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        json = json.getJSONObject("tribe");

                        // Because of optString's default, a page with no scroll_id yields
                        // END_OF_FEED_VALUE rather than an empty string.
                        String scrollId = json.optString(KEY_SCROLL_ID, END_OF_FEED_VALUE);
                        JSONArray jw = json.getJSONArray("items");

                        int iw = 0;
                        int itemCount = jw.length();

                        ArrayList<WFeed> feeds = new ArrayList<>(itemCount);
                        while (iw < jw.length()) {
                            JSONObject wso = jw.optJSONObject(iw);
                            WFeed feed = new WFeed(W.WType.WPoi, wso);
                            feeds.add(feed);

                            iw++;
                        }

                        data.putParcelableArrayList("results", feeds);
                        data.putString(KEY_SCROLL_ID, scrollId);
                        data.putString(KEY_RESPONSE_BODY, responseBody);

                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }


                notifyComplete(listener, SEARCH_SCROLL, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                int resultCode = RemoteApi.statusCodeOf(error);

                Bundle data = new Bundle();
                data.putInt(KEY_RESULT_CODE, resultCode);

                reportError(url, error, listener, SEARCH_SCROLL, false, data);
            }
        }, tag);
    }


    /**
     * Static bridge that lets static code in this package apply a settings response to a given
     * instance, since applyUserSettings is private.
     */
    static void applyUserSettingsFor(WhisperRemoteClient remoteClient, String responseBody) {
        remoteClient.applyUserSettings(responseBody);
    }

    /**
     * Copies each setting present in the response into WhisperPreferences or DynamicAnimations and
     * leaves absent ones untouched. All keys share one try block, so if getBoolean throws on an
     * "sme" value that is neither a boolean nor the text true or false, the keys after it are
     * skipped. The push flags use optBoolean, which yields false for a non-boolean value instead
     * of throwing.
     */
    private void applyUserSettings(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);

            if (json.has("sme"))
                WhisperPreferences.setShowNsfw(json.getBoolean("sme"));

            if (json.has("age"))
                WhisperPreferences.setProfileMyAge(json.getString("age"));

            if (json.has("gender"))
                WhisperPreferences.setProfileMyGender(json.getString("gender"));

            if (json.has("push_geo"))
                WhisperPreferences.setNearbyPush(json.optBoolean("push_geo"));

            if (json.has("push_new_feed_post"))
                WhisperPreferences.setGroupsPush(json.optBoolean("push_new_feed_post"));

            if (json.has("push_heart"))
                WhisperPreferences.setNotifyOfHearts(json.optBoolean("push_heart"));

            if (json.has("push_reply"))
                WhisperPreferences.setNotifyOfReplies(json.optBoolean("push_reply"));

            if (json.has(DynamicAnimations.DYNAMIC_ANIMATIONS))
                DynamicAnimations.setupDynamicAnimations(json.optJSONObject(DynamicAnimations.DYNAMIC_ANIMATIONS));

        } catch (JSONException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Package-visible name for notifyListener, used by the callbacks here and callable from other
     * classes in the package.
     */
    static void notifyComplete(WRequestListener listener, int errorType, boolean success, Bundle data) {
        notifyListener(listener, errorType, success, data);
    }

    /**
     * Returns the single instance, building it on the first call. There is no lock around the null
     * check.
     */
    public static WhisperRemoteClient getInstance() {
        if (INSTANCE == null)
            INSTANCE = new WhisperRemoteClient();
        return INSTANCE;
    }

    /**
     * Package-visible entry into logFailure. Callbacks pass the path or URL that failed, so
     * analytics can group failures by endpoint.
     */
    static void reportError(String remote, Exception e, WRequestListener listener, int errorType, boolean success, Bundle data) {
        logFailure(remote, e, listener, errorType, success, data);
    }

    /**
     * Flags a feed for review. The analytics event is sent before the request, so it is recorded
     * even when the flag request later fails.
     */
    public void reportFeed(final WFeed feed, final WRequestListener listener) {

        String url = "/feeds/flag";

        WhisperAnalytics.trackEvent2("Tribe Reported", new Pair<>(KEY_FEED_ID, feed.getFeedKey()), new Pair<>("feed_name", feed.getTitle()));

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_FEED_ID, feed.getFeedKey()));

        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {

            @Override
            public void onResponse(String responseBody) {
                notifyComplete(listener, FEED_FLAG, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, FEED_FLAG, false, null);
            }
        });
    }

    /**
     * GETs an arbitrary URL and hands the raw body back under KEY_DATA with the TOUCHSTONE code.
     * An empty or null url returns without calling the listener.
     */
    public void fetchUrlData(String url, final WRequestListener listener) {
        if (!TextUtils.isEmpty(url)) {

            RemoteApi.get(url, new CallbackI<String>() {

                @Override
                public void onFailure(VolleyError error) {
                    reportError(url, error, listener, TOUCHSTONE, false, null);
                }

                @Override
                public void onResponse(String responseBody) {
                    Bundle data = new Bundle();
                    data.putString(KEY_DATA, responseBody);
                    notifyComplete(listener, TOUCHSTONE, true, data);
                }
            });
        }
    }

    /**
     * Accepts a pending conversation by id. The response body is ignored and success carries no
     * Bundle.
     */
    public void acceptConversation(String cid, final WRequestListener listener) {
        String url = "/messaging/conversations/accept";
        final String fu = url;
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_CONVERSATION_ID, cid));

        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                notifyComplete(listener, ACCEPT_CONVERSATION, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, ACCEPT_CONVERSATION, false, null);
            }
        });
    }

    /**
     * Requests a share URL for an item. The link comes back under "data". The channel is echoed in
     * both the success and failure Bundles, so a listener handling several share targets knows
     * which one a result belongs to.
     */
    public void createShareLink(final String wid, final String type, final String context, final String channel, final WRequestListener listener) {
        String url = "/share/link";
        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>("id", wid));
        params.add(new Pair<>(KEY_TYPE, type));
        params.add(new Pair<>("link_type", context));

        if (!TextUtils.isEmpty(channel)) {
            params.add(new Pair<>("channel", channel));
        }

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                try {
                    JSONObject json = new JSONObject(responseBody);

                    Bundle data = new Bundle();
                    data.putString("data", json.getString("url"));
                    data.putString("channel", channel);

                    notifyComplete(listener, SHARE_LINK, true, data);

                } catch (JSONException e) {
                    // The exception is recorded here and recorded again when reportError passes it
                    // through logFailure.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    reportError(url, e, listener, SHARE_LINK, false, null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                Bundle data = new Bundle();
                data.putString("channel", channel);

                reportError(url, error, listener, SHARE_LINK, false, data);
            }
        });
    }

    /**
     * Edits a feed's type, name and description. The uid travels both as a query parameter and
     * inside the JSON body, and a null description is sent as "".
     */
    public void updateFeed(String type, String feedId, String name, String description, final WRequestListener listener) {
        String url = "/feeds/update";

        WhisperAnalytics.trackEvent2("Tribe Edited", new Pair<>("feed_name", name), new Pair<>(KEY_FEED_ID, feedId), new Pair<>("feed_description", description));

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(KEY_UID, Whisper.getCurrentUid());
            jsonBody.put(KEY_FEED_ID, feedId);
            jsonBody.put(KEY_TYPE, type);
            jsonBody.put("name", name);
            jsonBody.put("description", description == null ? "" : description);

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            jsonBody = null;
        }

        if (jsonBody != null) {
            RemoteApi.postJson(url, params, jsonBody.toString(), new CallbackI<String>() {

                @Override
                public void onResponse(String responseBody) {
                    try {
                        Bundle data = new Bundle();
                        JSONObject json = new JSONObject(responseBody);
                        JSONObject jsonFeed = json.getJSONObject("feed");
                        WFeed wfeed = new WFeed(W.WType.WPoi, jsonFeed);
                        data.putParcelable("wfeed_key", wfeed);
                        data.putString(KEY_FEED_ID, wfeed.getFeedKey());
                        // The listener is told first and the feed list screens second, through the
                        // EventBus, both with the same Bundle holding the server's copy of the
                        // feed.
                        notifyComplete(listener, FEED_UPDATE, true, data);
                        EventBus.dispatchEvent("fragment_feed_lists_updated", null, data);

                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        notifyComplete(listener, FEED_UPDATE, false, null);
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    // The failure Bundle carries the HTTP status and the raw error body only when
                    // the server replied. A timeout, for example, leaves the Bundle empty.
                    Bundle b = new Bundle();
                    if (error.networkResponse != null) {
                        b.putInt(KEY_STATUS_CODE, error.networkResponse.statusCode);
                        b.putString(KEY_DATA, new String(error.networkResponse.data));
                    }
                    reportError(url, error, listener, FEED_UPDATE, false, b);
                }
            });
        } else if (listener != null) {
            listener.onComplete(FEED_UPDATE, false, null);
        }
    }

    /**
     * Handles a socket event for a conversation not stored yet. It fetches the conversation by
     * group token, stores the incoming message, then acknowledges the event and reports the
     * message as delivered. A null event returns without calling the listener.
     */
    public void fetchConversationByGroup(WChatSocketEvent event, final WRequestListener listener) {

        if (event == null) return;

        String url = "/messaging/conversation/by_group/" + event.token;
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                boolean success = true;
                Message2 message = null;
                Conversation conversation = null;
                try {
                    JSONObject json = new JSONObject(responseBody);
                    conversation = new Conversation(json);

                    //if favorite is 0, change it to 1
                    if (event.favorite) {

                        if (conversation.favorite == 0)
                            conversation.favorite = 1;
                    }

                    try {

                        // The event is acknowledged only after the message is stored. An
                        // IllegalArgumentException from the store skips both the ack and the
                        // delivered status and leaves message null.
                        message = WhisperDataAccess.addIncomingMessage(Whisper.getAppContext(), event, conversation, true);

                        ArrayList<String> eventIds = new ArrayList<>();
                        ArrayList<String> deliveredMids = new ArrayList<>();

                        deliveredMids.add(message.messageId);
                        eventIds.add(event.eventId);


                        WhisperRemoteClient.getInstance().ackEvents(eventIds, null);
                        WhisperRemoteClient.getInstance().sendMessageStatus(null, deliveredMids);
                    } catch (IllegalArgumentException exc) {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                    }

                } catch (JSONException exc) {
                    Logger2.info(LOG_TAG, "exc: " + exc);
                    FirebaseCrashlytics.getInstance().recordException(exc);
                    success = false;
                }
                // KEY_RESULT_CODE is 200 whenever the HTTP call succeeded. A parse failure shows
                // only through success being false, and a failed store shows through the Bundle
                // lacking "message" and "conversation".
                Bundle data = new Bundle();
                data.putInt(KEY_RESULT_CODE, 200);
                if (message != null) {
                    data.putParcelable("message", message);
                    data.putParcelable("conversation", conversation);
                }

                notifyComplete(listener, CONVERSATION_BY_GROUP, success, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                int resultCode = RemoteApi.statusCodeOf(error);

                Bundle data = new Bundle();
                data.putInt(KEY_RESULT_CODE, resultCode);

                notifyComplete(listener, CONVERSATION_BY_GROUP, false, data);
            }
        });
    }

    /**
     * Tells the messaging server which message ids were read or delivered. Each non-empty list
     * becomes one comma-joined field; for example, delivered ["m1","m2"] becomes delivered=m1,m2.
     * If both lists are null or empty, no request is sent. The Basic authorization header for the
     * messaging host is registered just before posting, from SessionManager.getTtAuth().
     */
    public void sendMessageStatus(List<String> read, List<String> delivered) {
        String url = WhisperPreferences.getRemoteMessagingServerAddress() + "/v1/message/status";
        List<Pair<String, String>> params = new ArrayList<>();
        if (delivered != null && delivered.size() > 0)
            params.add(new Pair<>("delivered", TextUtils.join(",", delivered)));
        if (read != null && read.size() > 0)
            params.add(new Pair<>("read", TextUtils.join(",", read)));

        if (params.size() > 0) {
            RemoteApi.putHostHeader(WhisperPreferences.getRemoteMessagingServerName(), "Authorization", "Basic " + SessionManager.getTtAuth());
            // No listener is involved. A failure is only tracked and logged, and a successful
            // response is ignored.
            RemoteApi.postEncoded(url, null, null, params, false, 0L, new CallbackI<String>() {
                @Override
                public void onResponse(String responseBody) {

                }

                @Override
                public void onFailure(VolleyError error) {
                    WhisperHttpRequest.trackMessagingError("/v1/message/status", RemoteApi.logError(error, url));
                    FirebaseCrashlytics.getInstance().recordException(error);
                    RemoteApi.logError(error, url);
                }
            });
        }
    }

    /**
     * Fetches the header list file from S3_HOST and passes the raw text back under "response".
     * Success is reported even when the body is null, in which case the key is absent.
     */
    public void fetchHeaderList(final WRequestListener listener) {
        final String url = S3_HOST + "/app-header-list/header_list.json";
        RemoteApi.get(url, new CallbackI<String>() {
            @Override
            public void onResponse(String s) {

                Bundle b = new Bundle();
                if (s != null) {
                    b.putString("response", s);
                }
                notifyComplete(listener, HEADER_LIST, true, b);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, HEADER_LIST, false, null);
            }
        });
    }


    /**
     * Sends read and delivered statuses. When read has two or more ids, they are also queued in
     * pendingEventIds and any acks already collected are flushed first. read must be non-null,
     * since its size is taken before any null check.
     */
    public void queueMessageStatus(List<String> read, List<String> delivered) {
        if (read.size() > 1) {
            pendingEventIds.addAll(read);
            flushPendingAcks();
        }

        sendMessageStatus(read, delivered);
    }

    /**
     * Downloads a message's first attachment on the executor and decodes it. It saves the image as
     * a JPEG named by mid under WUtil.chatDir and marks the message row with that _id as having an
     * image. The listener hears only success: a null bitmap, a rejected path, an exception or
     * running out of memory leaves it uncalled.
     */
    public void downloadAttachment2(final String mid, final int rowId, final WRequestListener listener) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WhisperHttpRequest whisperHttpRequest = new WhisperHttpRequest(WhisperPreferences.getRemoteMessagingServerAddress() + "/v1/message/" + mid + "/attachment/1", null, false, null, true, SessionManager.getTtAuth());

                try {
                    HttpURLConnection conn = whisperHttpRequest.openConnection();

                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inInputShareable = true;
                    // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888. A 1000
                    // by 1000 image therefore takes about 2 MB instead of 4 MB, at the cost of the
                    // alpha channel.
                    bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmapOptions.inPurgeable = true;

                    Bitmap cbitmap = BitmapFactory.decodeStream(conn.getInputStream(), null, bitmapOptions);

                    conn.disconnect();
                    if (cbitmap != null) {
                        File attachment = new File(WUtil.chatDir, mid);
                        // mid is used as a file name, so the canonical-path check rejects ids such
                        // as "../x" that would resolve outside the chat directory.
                        if (!isInsideChatDir(attachment)) {
                            Logger2.error(LOG_TAG, "Could not save image - path traversal");
                            return;
                        }
                        WUtil.chatDir.mkdirs();
                        // Quality 100 is the highest JPEG setting, so re-encoding the decoded
                        // bitmap loses as little as the format allows.
                        cbitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(attachment));
                        ContentValues values = new ContentValues();
                        values.put("hasimage", 1);

                        Whisper.getAppContext().getContentResolver().update(Message2.MessageColumns.CONTENT_URI, values, "_id=" + rowId, null);

                        // The message returned by this lookup is not used here.
                        WhisperDataAccess.getMessageByMid(Whisper.getAppContext(), mid);
                        notifyComplete(listener, IMAGE_DOWNLOAD, true, null);
                    }


                } catch (final Exception ioe) {
                    FirebaseCrashlytics.getInstance().recordException(ioe);
                } catch (OutOfMemoryError oom) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception(oom));
                }
            }
        };
        executor.execute(runnable);
    }


    /**
     * Uploads a batch of device locations with network and accuracy details. Nothing is sent, and
     * the listener is not called, when no locations are given or there is no current uid.
     */
    public void updateUserLocation(final WRequestListener listener, MyLocation... locations) {

        if (locations != null && locations.length > 0 && !TextUtils.isEmpty(Whisper.getCurrentUid())) {
            String url = API_BASE_URL + "/user/location";

            JSONObject jsonRequest = new JSONObject();

            JSONArray jsonarr = new JSONArray();

            try {
                boolean limitAdTracking = WhisperPreferences.isLimitedAdTracking();

                String carrierMno = "";

                // getNetworkOperator returns the numeric code of the registered network's
                // operator, or an empty string when there is none. carrierMno stays "" if the
                // telephony service is unavailable.
                TelephonyManager tManager = (TelephonyManager) Whisper.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

                if (tManager != null)
                    carrierMno = tManager.getNetworkOperator();


                for (MyLocation l : locations) {

                    // A point is treated as invalid and dropped, with an analytics event, when its
                    // latitude and longitude both round to 0 or both round to 1. For example, lat
                    // 0.4 and lon -0.3 round to (0, 0) and are dropped, while lat 0.4 and lon 0.6
                    // round to (0, 1) and are sent.
                    boolean acceptableLocation = !(Math.round(l.getLatitude()) == 0 && Math.round(l.getLongitude()) == 0) && !(Math.round(l.getLatitude()) == 1 && Math.round(l.getLongitude()) == 1);

                    if (acceptableLocation) {
                        JSONObject extraJSON = new JSONObject();
                        extraJSON.put("limit_ad_tracking", String.valueOf(limitAdTracking));
                        extraJSON.put("horizontal_accuracy", l.getAccuracy());
                        extraJSON.put("connected_ssid", l.wifiSSID);
                        extraJSON.put("connected_bssid", l.wifiBSSID);
                        extraJSON.put("speed", l.getSpeed());
                        extraJSON.put("course", l.getBearing());
                        extraJSON.put("connection_type", l.connectionType);
                        extraJSON.put("location_method", l.getProvider());
                        extraJSON.put("location_context", l.appStatus);
                        extraJSON.put("carrier", carrierMno);
                        extraJSON.put("altitude", l.getAltitude());

                        int loc_seq_id = l.sequenceID;
                        String loc_app_state = l.appStatus;
                        float loc_error_radius = l.getAccuracy();
                        String loc_ssid = l.wifiSSID;

                        JSONObject loc = new JSONObject();
                        loc.put("lat", l.getLatitude());
                        loc.put("lon", l.getLongitude());
                        loc.put("ts", l.getTime());
                        loc.put("extra_json", extraJSON);

                        // A flat text copy of four of the fields, e.g.
                        // "seq_id:7,app_status:A,error_radius:12.5,ssid:N".
                        String meta_data_string = "seq_id:" + loc_seq_id + ",app_status:" + loc_app_state + ",error_radius:" + loc_error_radius + ",ssid:" + loc_ssid;
                        loc.put("metadata", meta_data_string);
                        jsonarr.put(loc);
                    } else {
                        WhisperAnalytics.trackEvent2("/user/location Not Sent Because Lat/Lon Are Invalid", new Pair<>(KEY_LAT, String.valueOf(l.getLatitude())), new Pair<>(KEY_LON, String.valueOf(l.getLongitude())), new Pair<>(KEY_UID, Whisper.getCurrentUid()));
                    }
                }

                // When every location was dropped the payload is an empty array, and the request
                // is still sent.
                jsonRequest.put("payload", jsonarr);
                jsonRequest.put("uid", Whisper.getCurrentUid());
            } catch (JSONException exc) {
                Logger2.error(LOG_TAG, "updateUserLocation exception - " + exc);
                FirebaseCrashlytics.getInstance().recordException(exc);
            }

            RemoteApi.postJson(url, null, jsonRequest.toString(), new CallbackI<String>() {
                @Override
                public void onResponse(String responseBody) {

                    // The original locations array is echoed back under KEY_LOCATIONS, including
                    // points that were dropped as invalid.
                    Bundle data = new Bundle();
                    data.putParcelableArray(KEY_LOCATIONS, locations);
                    notifyComplete(listener, LOCATION_UPDATE, true, data);
                }

                @Override
                public void onFailure(VolleyError error) {

                    reportError(url, error, listener, LOCATION_UPDATE, false, null);
                }
            });
        }
    }

    /**
     * Refreshes a feed's member count. The given WFeed is updated in place and returned under
     * "wfeeds". Success is reported even when the body lacks a feed or fails to parse, which
     * leaves the count unchanged. On failure the same unchanged object comes back with success
     * false.
     */
    public void fetchFeed(final WFeed feed, final WRequestListener listener) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_FEED_ID, feed.getFeedKey()));

        String url = "/feed";

        final WFeed fWfeed = feed;

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();

                try {

                    JSONObject jsonResponse = new JSONObject(responseBody);

                    if (jsonResponse.has("feed")) {

                        JSONObject jsonFeed = jsonResponse.getJSONObject("feed");

                        fWfeed.setUserCount(jsonFeed.getInt("user_count"));

                    }
                } catch (JSONException exc) {
                    FirebaseCrashlytics.getInstance().recordException(exc);
                }


                data.putParcelable("wfeeds", fWfeed);

                notifyComplete(listener, FEED_DETAIL, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                int responseCode = RemoteApi.statusCodeOf(error);

                Logger2.error(LOG_TAG, "VolleyError: " + error + " status=" + responseCode + " on " + "/feed");
                Bundle data = new Bundle();
                data.putParcelable("wfeeds", fWfeed);
                notifyComplete(listener, FEED_DETAIL, false, data);
            }
        });
    }

    /**
     * Posts arbitrary settings as form fields alongside uid and echoes each one back as a string
     * in the success Bundle. Each non-null pair must have a String first element, because it is
     * cast, and a non-null second element, because toString is called on it. For example,
     * Pair("pin_enabled", "true") from setPin is sent as pin_enabled=true.
     */
    public void updateUserSettings(final WRequestListener listener, Pair... keysValues) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        final Bundle b = new Bundle();
        for (Pair pair : keysValues) {
            if (pair != null) {
                Logger2.info(LOG_TAG, "updateUserSettings - key: " + pair.first.toString() + ", value: " + pair.second.toString());
                params.add(new Pair<>((String) pair.first, pair.second.toString()));
                b.putString((String) pair.first, pair.second.toString());
            }
        }
        String url = API_BASE_URL + "/user/settings";
        final String fu = url;

        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                notifyComplete(listener, USER_SETTINGS_UPDATE, true, b);
            }

            @Override
            public void onFailure(VolleyError error) {
                // The status and raw error body are included only when the server replied.
                Bundle data = new Bundle();
                if (error.networkResponse != null) {
                    data.putInt(KEY_STATUS_CODE, error.networkResponse.statusCode);
                    data.putString(KEY_DATA, new String(error.networkResponse.data));
                }
                reportError(fu, error, listener, USER_SETTINGS_UPDATE, false, data);
            }
        });
    }


    /**
     * Fetches the profile of the conversation tied to whisper w. The raw body comes back under
     * "profile" with CONVERSATION_PROFILE, the same code fetchConversationProfileByCid uses.
     */
    public void fetchConversationProfile(W w, final WRequestListener listener) {

        String url = "/messaging/conversation/profile";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_WID, w.wid));

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {

            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putString("profile", responseBody);
                notifyComplete(listener, CONVERSATION_PROFILE, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, CONVERSATION_PROFILE, false, null);
            }
        });
    }

    /**
     * Fetches the user's feeds and returns the raw body. Failures skip reportError, so nothing is
     * recorded with Crashlytics or analytics.
     */
    public void fetchUserFeeds(final WRequestListener listener) {
        String url = "/user/feeds";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {

            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putString(KEY_RESPONSE_BODY, responseBody);
                notifyComplete(listener, USER_FEEDS, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                notifyComplete(listener, USER_FEEDS, false, null);
            }
        });
    }


    /**
     * Same result shape as fetchConversationProfile, but keyed by conversation id instead of
     * whisper id.
     */
    public void fetchConversationProfileByCid(String cid, final WRequestListener listener) {

        String url = "/messaging/conversation/profile_by_cid";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>("cid", cid));
        final String fu = url;

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {

            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putString("profile", responseBody);
                notifyComplete(listener, CONVERSATION_PROFILE, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, CONVERSATION_PROFILE, false, null);
            }
        });
    }

    /**
     * Checks the stored PIN with the server. The listener reads the outcome from KEY_RESULT_CODE:
     * 200 on success, or the failing status code.
     */
    public void validatePin(final WRequestListener listener) {
        String url = "/user/validate";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>("pin", WhisperPreferences.getPin()));

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putInt(KEY_RESULT_CODE, 200);
                notifyComplete(listener, PIN_VALIDATE, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                int resultCode = RemoteApi.statusCodeOf(error);

                Bundle data = new Bundle();
                data.putInt(KEY_RESULT_CODE, resultCode);

                reportError(url, error, listener, PIN_VALIDATE, false, data);
            }
        });
    }

    /**
     * Requests the debug menu with a password computed on the device: the MD5 hex of the uid, the
     * literal DEBUG_MENU_SALT and the typed text, joined by colons. For example, uid "u1" with
     * text "abc" hashes "u1:DEBUG_MENU_SALT:abc". The response body is ignored.
     */
    public void requestDebugMenu(final WRequestListener listener, String replacementText) {
        String url = "/debug/menu";
        List<Pair<String, String>> params = new ArrayList<>();
        String hashData = Whisper.getCurrentUid() + ":" + "DEBUG_MENU_SALT" + ":" + replacementText;
        String hash = Hashes.md5Hex(hashData);
        params.add(new Pair<>("password", hash));

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {

            @Override
            public void onResponse(String responseBody) {

                notifyComplete(listener, DEBUG_MENU, true, null);
            }
            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, DEBUG_MENU, false, null);

            }
        });
    }


    /**
     * Fetches settings, applies them to local preferences through applyUserSettings before
     * notifying, and also passes the raw body back under KEY_DATA.
     */
    public void fetchUserSettings(final WRequestListener listener) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        String url = API_BASE_URL + "/user/settings";
        final String fu = url;

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, USER_SETTINGS, false, null);
            }

            @Override
            public void onResponse(String responseBody) {
                applyUserSettings(responseBody);
                Bundle data = new Bundle();
                data.putString(KEY_DATA, responseBody);
                notifyComplete(listener, USER_SETTINGS, true, data);
            }
        });
    }

    /**
     * Plain fetch, without the reply-count adjustment used for hearts.
     */
    public void fetchWhisper(String wid, final WRequestListener listener) {
        fetchWhisperById(wid, false, listener);
    }

    /**
     * Fetches recommended whispers, stores them locally and reports them under "ws" with the raw
     * response and the next scroll id. The location is sent only when both coordinates are
     * non-zero, so lat 0.0 with lon 10.0 sends no location at all.
     */
    public void fetchRecommendedWhispers(final WRequestListener listener, double lat, double lon, String scrollId) {
        String url = "/messaging/recommended_whispers";
        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        if (scrollId != null)
            params.add(new Pair<>(KEY_SCROLL_ID, scrollId));

        if (lat != 0.0 && lon != 0.0) {

            params.add(new Pair<>(KEY_LAT, Double.toString(lat)));
            params.add(new Pair<>(KEY_LON, Double.toString(lon)));
        }
        final String fu = url;
        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                ArrayList<W> ws = new ArrayList<>();
                JSONArray jsonWs;
                JSONObject json;
                String scrollId = null;
                try {


                    json = new JSONObject(responseBody);

                    // A missing scroll_id is recorded but does not stop the call. scrollId stays
                    // null and "scroll_id" is left out of the Bundle. A missing "whispers" array,
                    // by contrast, fails the call.
                    try {
                        scrollId = json.getString("scroll_id");
                        Logger2.debug(LOG_TAG, "scroll_id: " + scrollId);
                    } catch (JSONException exc) {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                        Logger2.info(LOG_TAG, "scroll_id not present!" + exc);
                    }
                    jsonWs = json.getJSONArray("whispers");

                    int wcount = jsonWs.length();

                    Logger2.info("WJasonParser", "suggested: " + wcount);

                    for (int i = 0; i < wcount; i++) {
                        JSONObject jw = jsonWs.getJSONObject(i);
                        W wh = new W(jw);
                        ws.add(wh);
                    }
                    Logger2.info("WJasonParser", "ws: " + ws.size());

                    Bundle b = new Bundle();
                    b.putString("response", json.toString());
                    b.putSerializable("ws", ws);
                    // The whispers are stored with a null type before the listener is told, so
                    // they are already in the local database when it runs.
                    WhisperDataAccess.insertWhispers(Whisper.getAppContext(), ws, null);
                    if(scrollId != null) {
                        b.putString("scroll_id", scrollId);
                    }
                    // The result is reported under the IMAGE_SEARCH code.
                    notifyComplete(listener, IMAGE_SEARCH, true, b);

                } catch (JSONException e) {
                    reportError(url, e, listener, IMAGE_SEARCH, false, null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, IMAGE_SEARCH, false, null);
            }
        });
    }

    /**
     * Fetches one whisper by id, stores it and returns it under "w". With no listener the response
     * is ignored entirely, so nothing is stored. When isHeart is set, a whisper reporting 0
     * replies is stored with 1.
     */
    public void fetchWhisperById(final String wid, final boolean isHeart, final WRequestListener listener) {


        String url = "/whisper";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_WID, wid));


        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                if (listener != null) {
                    W w;
                    Bundle data = new Bundle();

                    try {

                        JSONObject json = new JSONObject(responseBody);
                        w = new W(json);

                        if (isHeart && w.replies == 0)
                            w.replies = 1;

                        WhisperDataAccess.insertWhisper(Whisper.getAppContext(), w);
                        data.putParcelable("w", w);
                    } catch (Exception exc) {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                        Logger2.error(LOG_TAG, "exception: " + exc);
                    }

                    data.putInt(KEY_RESULT_CODE, 200);

                    notifyComplete(listener, FETCH_WHISPER, true, data);

                }
            }
            @Override
            public void onFailure(VolleyError error) {
                int resultCode = RemoteApi.statusCodeOf(error);
                Bundle data = new Bundle();
                data.putInt(KEY_RESULT_CODE, resultCode);
                reportError("/whisper", error, listener, FETCH_WHISPER, false, data);
            }
        });
    }

    /**
     * Fetches trending GIFs from GIPHY_HOST with the app key, a "pg" rating and up to 100 results.
     * The raw body comes back under "response".
     */
    public void fetchTrendingGifs(final WRequestListener listener) {

        String url = GIPHY_HOST + "/v1/gifs/trending";
        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>("api_key", Whisper.GIPHY_API_KEY));
        params.add(new Pair<>(KEY_RATING, "pg"));
        params.add(new Pair<>(KEY_LIMIT, "100"));
        final String fu = url;

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putString("response", responseBody);
                notifyComplete(listener, GIF_TRENDING, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, GIF_TRENDING, false, null);
            }
        });
    }

    public void loadImage(String url, @NonNull final Bundle b, final WRequestListener listener, Object tag, long duration, boolean forceDownload) {


        Uri u = Uri.parse(url);
        String requestKey = u.getHost() + u.getPath();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("v", "0");
        final String furl = url;

        RemoteApi.requestImage(requestKey, headers, new CallbackI<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {

                // A null bitmap still counts as success; the Bundle then lacks "image" and "url".
                if (bitmap != null) {
                    b.putParcelable("image", bitmap);
                    b.putString("url", furl);
                }
                notifyComplete(listener, IMAGE_LOAD, true, b);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(furl, error, listener, IMAGE_LOAD, false, b);
            }
        }, tag, duration, forceDownload);

    }
    /**
     * Full image search. The query is trimmed and a scroll id is added for later pages. The type
     * decides the extra fields: "tribe" for groups, or "whisper" plus parent_wid otherwise. query
     * must be non-null.
     */
    public void searchImages(String query, String scrollId, String parentWid, boolean isGroup, final WRequestListener listener) {

        String url = "/search_images/";
        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>("query", query.trim()));
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        if (!TextUtils.isEmpty(scrollId))
            params.add(new Pair<>(KEY_SCROLL_ID, scrollId));


        if (isGroup) {
            params.add(new Pair<>(KEY_TYPE, "tribe"));
        } else {
            params.add(new Pair<>(KEY_TYPE, "whisper"));
            params.add(new Pair<>("parent_wid", parentWid));
        }


        searchImagesRequest(url, params, listener);
    }

    /**
     * Same fields as searchImages minus the scroll id. Its "suggest" path makes
     * searchImagesRequest leave out the paging token.
     */
    public void suggestImages(String query, String parentWid, boolean isGroup, final WRequestListener listener) {

        String url = "/search_images/suggest/";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("query", query.trim()));
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        if (isGroup) {
            params.add(new Pair<>(KEY_TYPE, "tribe"));
        } else {
            params.add(new Pair<>(KEY_TYPE, "whisper"));
            params.add(new Pair<>("parent_wid", parentWid));
        }

        searchImagesRequest(url, params, listener);
    }


    /**
     * Fetches nearby places as three parallel lists of names, types and ids. A final entry with
     * the localized no-location label and an empty type and id is always appended. So n places
     * give n + 1 entries, and a failed parse still gives that one entry.
     */
    public void fetchPlaces(double lat, double lon, final WRequestListener listener) {
        String url = "/places";

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_LAT, Double.toString(lat)));
        params.add(new Pair<>(KEY_LON, Double.toString(lon)));

        final String fu = url;

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                List<String> locNames = new ArrayList<>();
                List<String> locTypes = new ArrayList<>();
                List<String> locIds = new ArrayList<>();

                JSONArray jsonObjs;
                JSONObject json = new JSONObject();

                try {

                     /* json is an array */
                    jsonObjs = new JSONArray(responseBody);

                    int count = jsonObjs.length();

                    for (int i = 0; i < count; i++) {
                        json = jsonObjs.getJSONObject(i);
                        String locName = json.optString("name");
                        String locType = json.optString("placetype");
                        String locId = json.optString("place_id");
                        locNames.add(locName);
                        locTypes.add(locType);
                        locIds.add(locId);
                    }

                } catch (JSONException e1) {
                    FirebaseCrashlytics.getInstance().recordException(e1);
                    Logger2.info("WJasonParser", "JE1" + e1);
                }

                locNames.add(Whisper.getAppContext().getResources().getString(R.string.qc_whisper_no_location));
                locTypes.add("");
                locIds.add("");

                Bundle data = new Bundle();
                Logger2.debug(LOG_TAG, "locNames size: " + locNames.size());
                Logger2.debug(LOG_TAG, "locTypes size: " + locTypes.size());
                Logger2.debug(LOG_TAG, "locIds size: " + locIds.size());
                // The casts hold because all three lists were created as ArrayList above.
                data.putStringArrayList("locNames", (ArrayList<String>) locNames);
                data.putStringArrayList("locTypes", (ArrayList<String>) locTypes);
                data.putStringArrayList("locIds", (ArrayList<String>) locIds);


                notifyComplete(listener, LOCATIONS, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, LOCATIONS, false, null);
            }
        });
    }

    /**
     * Searches for images, videos or both. The trimmed query is Base64-encoded with
     * Base64.DEFAULT, which ends the text with a newline, so "cat" is sent as "Y2F0\n". Media
     * types are "image,video" for suggestions, and otherwise "image" or "video" depending on
     * isImageOnly.
     */
    public void searchMedia(String query, String scrollId, String parentWid, boolean isImageOnly, boolean suggestion, final WRequestListener listener, Object tag) {

        String url = "/search_media/" + (suggestion ? "suggest/" : "");

        List<Pair<String, String>> params = new ArrayList<>();

        String b64query = query.trim();
        byte[] b64queryBytes = b64query.getBytes();
        b64query = android.util.Base64.encodeToString(b64queryBytes, android.util.Base64.DEFAULT).toString();

        params.add(new Pair<>("query", b64query));
        params.add(new Pair<>("parent_wid", parentWid));
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        if (!TextUtils.isEmpty(scrollId))
            params.add(new Pair<>(KEY_SCROLL_ID, scrollId));

        String types = suggestion ? "image,video" : isImageOnly ? "image" : "video";
        params.add(new Pair<>("media_types", types));

        RemoteApi.getWithParamsAndTag(url, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, SEARCH_MEDIA, false, null);

            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    JSONArray jsonItems = json.optJSONArray("media");
                    final String scrollId = json.optString(KEY_SCROLL_ID);

                    // Without a "media" array or a non-empty scroll_id the callback returns, and
                    // the listener is not called.
                    if (jsonItems == null)
                        return;

                    if (TextUtils.isEmpty(scrollId))
                        return;

                    int itemCount = jsonItems.length();
                    ArrayList<String> imageUrls = new ArrayList<>();
                    ArrayList<String> videoUrls = new ArrayList<>();
                    for (int i = 0; i < itemCount; i++) {
                        JSONObject wso = jsonItems.getJSONObject(i);
                        String imageUrl = wso.optString("image_url", null);
                        String videoUrl;
                        // Items lacking image_url are skipped. For the rest, video_url may be null
                        // and is still added, so index i of both lists describes the same item.
                        if (imageUrl != null) {
                            videoUrl = wso.optString("video_url", null);

                            imageUrls.add(imageUrl);
                            videoUrls.add(videoUrl);
                        }
                    }
                    Bundle b = new Bundle();
                    b.putSerializable("image_urls", imageUrls);
                    b.putSerializable("video_urls", videoUrls);

                    // The untrimmed query is echoed back, so the listener can tell which search
                    // these results belong to.
                    b.putString(KEY_LAST_SEARCH_TERM, query);

                    if (!url.contains("suggest")) {
                        b.putString(KEY_SCROLL_ID, scrollId);
                    }

                    notifyComplete(listener, SEARCH_MEDIA, true, b);
                } catch (JSONException e) {
                    reportError(url, e, listener, SEARCH_MEDIA, false, null);
                }
            }
        }, tag);
    }


    /**
     * Downloads the first attachment of msg through RemoteApi with the messaging authorization
     * header. It saves the image as a JPEG at quality 90 named by the message id, marks the
     * message by mid as having an image, and passes the bitmap back under "b". listener must be
     * non-null on success; it is not called on failure, on a null bitmap or on a rejected path.
     */
    public void downloadMessageImage(final Message2 msg, final WRequestListener listener) {
        String url = WhisperPreferences.getRemoteMessagingServerAddress() + "/v1/message/" + msg.messageId + "/attachments/1";

        RemoteApi.putHostHeader(WhisperPreferences.getRemoteMessagingServerName(), "Authorization", "Basic " + SessionManager.getTtAuth());


        RemoteApi.getImage(url, null, new CallbackI<Bitmap>() {
            @Override
            public void onFailure(VolleyError error) {
                WhisperHttpRequest.trackMessagingError("/v1/message/status", RemoteApi.logError(error, url));

                FirebaseCrashlytics.getInstance().recordException(error);
            }

            @Override
            public void onResponse(Bitmap bitmap) {
                if (bitmap != null) {
                    try {
                        File attachment = new File(WUtil.chatDir, msg.messageId);
                        if (!isInsideChatDir(attachment)) {
                            Logger2.error(LOG_TAG, "Could not save image - path traversal");
                            return;
                        }
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(attachment));

                        Bundle data = new Bundle();
                        data.putParcelable("b", bitmap);

                        ContentValues values = new ContentValues();
                        values.put("hasimage", 1);
                        // Updates the message by its mid, using the values set above.
                        WhisperDataAccess.updateMessageByMid(Whisper.getAppContext(), msg.messageId, values);

                        listener.onComplete(ATTACHMENT_DOWNLOAD, true, data);
                    } catch (IOException exc) {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                        Logger2.error(LOG_TAG, "exception: " + exc);
                    }
                }
            }
        }, null);
    }

    /**
     * Tells the server the user moved to a new app version. The listener receives the caller's
     * activityCode rather than a constant, and the uid comes from WhisperPreferences.getUid().
     */
    public void migrateUser(final int activityCode, String version, final WRequestListener listener) {
        String url = "/user/migrate";
        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>(KEY_UID, WhisperPreferences.getUid()));
        params.add(new Pair<>("to_version", "android_" + version));


        RemoteApi.postWithHeaders(url, null, null, params, 6000L, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                if (listener != null) {
                    listener.onComplete(activityCode, true, null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                RemoteApi.logError(error, "/user/migrate");
                if (listener != null) {
                    listener.onComplete(activityCode, false, null);
                }
            }
        });
    }

    /**
     * Fetches a page of the user's own whispers, marks each as mine and stores them with type
     * WMine. The listener gets the count and the next scroll id. Success is reported even when
     * parsing fails, with a count of 0 or however many items were read before the error.
     */
    public void fetchMyWhispers(String scrollId, boolean includeMe2, final WRequestListener listener) {

        String url = "/whispers/me";

        List<Pair<String, String>> params = new ArrayList<>();
        if (scrollId != null)
            params.add(new Pair<>(KEY_SCROLL_ID, scrollId));

        params.add(new Pair<>(KEY_INCLUDE_ME2, "false"));
        params.add(new Pair<>(KEY_SME, String.valueOf(WhisperPreferences.isShowNsfw())));


        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                ArrayList<W> myWhispers = new ArrayList<>();
                JSONObject json;
                JSONArray jw;

                String scrollId = null;
                try {


                    json = new JSONObject(responseBody);

                    try {
                        scrollId = json.getString("scroll_id");
                    } catch (JSONException exc) {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                        Logger2.warn(LOG_TAG, "mine scroll_id not present!" + exc);
                    }

                    Logger2.debug(LOG_TAG, "mine scroll_id: " + scrollId);

                    jw = json.getJSONArray("me");

                    int count = jw.length();


                    int iw = 0;
                    while (iw < count) {
                        JSONObject jso = jw.getJSONObject(iw);
                        W whisper = new W(jso);
                        whisper.mine = true;
                        myWhispers.add(whisper);
                        iw++;
                    }
                } catch (JSONException e1) {
                    FirebaseCrashlytics.getInstance().recordException(e1);
                    Logger2.info("WJasonParser", "JE1" + e1);
                }

                if (myWhispers.size() > 0)
                    WhisperDataAccess.insertWhispers(Whisper.getAppContext(), myWhispers, W.WType.WMine);

                Bundle data = new Bundle();
                data.putInt("count", myWhispers.size());
                if (scrollId != null)
                    data.putString(KEY_SCROLL_ID, scrollId);

                notifyComplete(listener, MY_WHISPERS, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, MY_WHISPERS, false, null);
            }
        });
    }

    /**
     * Changes the nickname; success echoes the new value under "n". On failure, the first entry of
     * the server's "errors" array goes under KEY_ERROR, so {"errors":["taken"]} gives "taken". A
     * body that is not such JSON leaves only the status code.
     */
    public void updateNickname(final String nick, final WRequestListener listener) {
        String url = "/user/update_nickname";

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>("nickname", nick));

        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Bundle data = new Bundle();
                int responseCode = RemoteApi.statusCodeOf(error);

                data.putInt(KEY_RESULT_CODE, responseCode);

                if ((error.networkResponse != null) && (error.networkResponse.data != null)) {

                    JSONObject errorJson = null;
                    JSONArray errors;
                    try {
                        errorJson = new JSONObject(new String(error.networkResponse.data));
                        errors = errorJson.getJSONArray("errors");
                        if (errors.length() > 0)
                            data.putString(KEY_ERROR, errors.getString(0));
                    } catch (JSONException e) {
                    }

                }
                reportError(url, error, listener, NICKNAME_UPDATE, false, data);
            }

            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putString("n", nick);
                notifyComplete(listener, NICKNAME_UPDATE, true, data);
            }
        });
    }

    /**
     * Looks up locations matching a partial query, optionally near a point given by non-zero
     * coordinates. An empty query reports failure at once, without a request.
     */
    public void autocompleteLocations(String query, double lat, double lon, final WRequestListener listener, Object tag) {

        if (!TextUtils.isEmpty(query)) {
            String url = "/search/suggest/autocomplete";
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
            params.add(new Pair<>("query", query));

            if (lat != 0.0 && lon != 0.0) {
                params.add(new Pair<>(KEY_LAT, Double.toString(lat)));
                params.add(new Pair<>(KEY_LON, Double.toString(lon)));
            }

            RemoteApi.getWithParamsAndTag(url, params, new CallbackI<String>() {
                @Override
                public void onResponse(String responseBody) {

                    // data stays null if parsing fails, and success is still reported. A response
                    // without "locations" gives an empty list.
                    Bundle data = null;
                    try {

                        ArrayList<WFeed> wfeeds = new ArrayList<>();

                        JSONObject json = new JSONObject(responseBody);
                        if (json.has("locations")) {
                            JSONArray jsonAgents = json.getJSONArray("locations");

                            int count = jsonAgents.length();

                            for (int i = 0; i < count; i++) {
                                JSONObject jo = jsonAgents.getJSONObject(i);
                                WFeed feed = new WFeed(W.WType.WPoi, jo);
                                wfeeds.add(feed);
                            }
                        }

                        data = new Bundle();
                        data.putParcelableArrayList("wfeeds", wfeeds);

                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    notifyComplete(listener, LOCATION_AUTOCOMPLETE, true, data);
                }

                @Override
                public void onFailure(VolleyError error) {
                    int responseCode = RemoteApi.statusCodeOf(error);

                    Logger2.error(LOG_TAG, "VolleyError: " + error + " status=" + responseCode + " on " + "/search/suggest/autocomplete");
                    notifyComplete(listener, LOCATION_AUTOCOMPLETE, false, null);
                }
            }, tag);
        } else {
            notifyListener(listener, LOCATION_AUTOCOMPLETE, false, null);
        }
    }


    /**
     * Casts a poll vote. The response body is ignored.
     */
    public void voteOnPoll(String feedId, String pollId, String optionId, final WRequestListener listener) {

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_FEED_ID, feedId));
        params.add(new Pair<>("poll_id", pollId));
        params.add(new Pair<>("option_id", optionId));

        String url = API_BASE_URL + "/polls/vote";
        final String fu = url;

        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, POLL_VOTE, false, null);
            }

            @Override
            public void onResponse(String responseBody) {
                notifyComplete(listener, POLL_VOTE, true, null);
            }
        });
    }


    /**
     * Acknowledges socket events with the messaging server in one comma-joined "events" field. The
     * list is copied first, so the caller can clear its own list right after the call, as
     * flushPendingAcks does. An empty list sends nothing and calls no listener, and a null list
     * throws.
     */
    public void ackEvents(List<String> evts, final WRequestListener listener) {

        List<String> events = new ArrayList<>(evts);

        Logger2.debug("WRemote", "ack_events running...events.size = " + events.size());
        if (events.size() > 0) {
            String url = WhisperPreferences.getRemoteMessagingServerAddress() + "/v1/events/ack";
            List<Pair<String, String>> params = new ArrayList<>();
            String eventString = TextUtils.join(",", events);
            params.add(new Pair<>("events", eventString));
            RemoteApi.putHostHeader(WhisperPreferences.getRemoteMessagingServerName(), "Authorization", "Basic " + SessionManager.getTtAuth());
            RemoteApi.postEncoded(url, null, null, params, false, 0L, new CallbackI<String>() {

                @Override
                public void onFailure(VolleyError error) {
                    int resultCode = RemoteApi.statusCodeOf(error);
                    WhisperHttpRequest.trackMessagingError("v1/events/ack", resultCode);
                    Logger2.error(LOG_TAG, "VolleyError: " + error + " status=" + resultCode + " on " + url);

                    notifyComplete(listener, EVENT_ACK, false, null);
                }

                @Override
                public void onResponse(String responseBody) {
                    notifyComplete(listener, EVENT_ACK, true, null);
                }
            });
        }
    }

    /**
     * Sends an app review without a listener; a failure is only logged.
     */
    public void sendReviewFeedback(String feedback, int rating) {
        String url = "/review/feedback";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>("body", feedback));
        params.add(new Pair<>("number_of_stars", String.valueOf(rating)));

        final String fu = url;

        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                RemoteApi.logError(error, fu);
            }

            @Override
            public void onResponse(String responseBody) {
            }
        });
    }

    /**
     * Fetches a page of activity notifications and applies side data. intersection_count updates
     * the crossed-paths preference, and a non-empty ad_units array goes under "ad_unit".
     */
    public void fetchUserActivity(String scrollId, final WRequestListener listener) {
        String url = "/user/activity";
        List<Pair<String, String>> params = new ArrayList<>();
        if (scrollId != null) {
            params.add(new Pair<>(KEY_SCROLL_ID, scrollId));
        }

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                int resultCode = RemoteApi.statusCodeOf(error);

                Logger2.error(LOG_TAG, "VolleyError: " + error + " status=" + resultCode + " on " + "/user/activity");

                notifyComplete(listener, USER_ACTIVITY , false, null);
                WhisperAnalytics.trackEvent2("Failed to get User Activity");

            }

            @Override
            public void onResponse(String responseBody) {

                Bundle data = new Bundle();
                String scrollId = null;
                String notificationData = "[]";
                try {

                    JSONObject activityResponse = new JSONObject(responseBody);
                    if (activityResponse.has(KEY_SCROLL_ID))
                        scrollId = activityResponse.getString(KEY_SCROLL_ID);
                    if (activityResponse.has("notifications")) {
                        notificationData = activityResponse.getJSONArray("notifications").toString();
                    }
                    else
                        notificationData = "[]";

                    if (activityResponse.has("intersection_count")) {
                        WhisperPreferences.setCrossedPaths(activityResponse.getInt("intersection_count"));
                    }

                    if (activityResponse.has("ad_units")) {
                        JSONArray adUnit = activityResponse.optJSONArray("ad_units");
                        if (adUnit != null && adUnit.length() > 0) {
                            data.putString("ad_unit", adUnit.toString());
                        }
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Decides what "response" holds. An object body passes its notifications array as
                // text, or "[]" when that key is absent. A body that is itself a JSON array fails
                // the JSONObject parse, leaves notificationData at "[]" and, since it starts with
                // "[", is passed through unchanged. So "[{...}]" comes back as is, while
                // {"notifications":[]} gives "[]".
                if (!"[]".equals(notificationData) || !responseBody.startsWith("["))
                    data.putString("response", notificationData);
                else
                    data.putString("response", responseBody);

                // scrollId may be null here, which stores a null string under the key.
                data.putString(KEY_SCROLL_ID, scrollId);

                notifyComplete(listener, USER_ACTIVITY , true, data);
            }
        });
    }

    /**
     * Routes an incoming socket event to acknowledgement. For example, with pending {c1, c2},
     * event c1 moves its event id e1 into ackedEventIds and leaves {c2}. Event c2 then adds e2 and
     * empties the list, so e1 and e2 go out in one ack. An event whose client id is not pending is
     * acknowledged on its own at once.
     */
    public void onSocketEvent(WChatSocketEvent event) {
        //see if we should handle this event
        if (pendingEventIds.contains(event.clientId)) {
            ackedEventIds.add(event.eventId);
            pendingEventIds.remove(event.clientId);

            if (pendingEventIds.size() == 0) {
                flushPendingAcks();
            }

        } else {
            List<String> singleton = new ArrayList<>();
            singleton.add(event.eventId);

            ackEvents(singleton, null);
        }
    }

    /**
     * Adds a whisper to a feed. On success the feed is marked subscribed, given the largest
     * possible sort value, saved and announced to feed list screens. A null feed or an empty feed
     * key returns without calling the listener, and a failure is not logged.
     */
    public void addWhisperToFeed(final String wid, final WFeed feed, final WRequestListener listener) {

        if ((feed != null) && !TextUtils.isEmpty(feed.getFeedKey())) {

            String url = "/feeds/add";
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
            params.add(new Pair<>(KEY_WID, wid));
            params.add(new Pair<>(KEY_FEED_ID, feed.getFeedKey()));

            RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
                @Override
                public void onFailure(VolleyError error) {
                    notifyComplete(listener, FEED_ADD, false, null);
                }

                @Override
                public void onResponse(String responseBody) {
                    feed.setSubscribed(true);

                    feed.setSort(Long.MAX_VALUE);

                    WhisperDataAccess.saveFeed(feed, true);

                    notifyComplete(listener, FEED_ADD, true, null);

                    Bundle dataBundle = new Bundle();
                    dataBundle.putString(KEY_FEED_ID, feed.getFeedKey());

                    EventBus.dispatchEvent("fragment_feed_lists_updated", null, dataBundle);
                }
            });
        }
    }

    /**
     * Rates a conversation, sending the same three values as headers and as form fields. The
     * listener receives an empty Bundle either way.
     */
    public void rateConversation(int rating, String conversationId, final WRequestListener listener) {
        String url = "/messaging/rate";

        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_RATING, Integer.toString(rating)));
        params.add(new Pair<>(KEY_CONVERSATION_ID, conversationId));

        List<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        headers.add(new Pair<>(KEY_RATING, Integer.toString(rating)));
        headers.add(new Pair<>(KEY_CONVERSATION_ID, conversationId));


        RemoteApi.postWithParams(url, headers, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                if (listener != null) {
                    Bundle data = new Bundle();
                    listener.onComplete(RATE_CONVERSATION, true, data);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if (listener != null) {
                    Bundle data = new Bundle();
                    listener.onComplete(RATE_CONVERSATION, false, data);
                }
            }
        });
    }

    /**
     * Blocks conversations. Local rows are deleted by group token before the request is sent, so
     * they are gone locally even if the server call fails. At least one conversation is needed:
     * with none, cids stays "" and the substring call throws.
     */
    public void blockConversations(String reason, final WRequestListener listener, boolean isAnonymous, Conversation... cs) {

        String url = "/messaging/conversations/delete";
        String cids = "";

        // For example, ids 4 and 9 build "4,9,", and the chomp below leaves "4,9".
        for (Conversation c : cs) {
            cids += c.convId + ",";


            WhisperDataAccess.deleteConversationByGt(Whisper.getAppContext(), c.groupToken);
        }

        //chomp last comma
        cids = cids.substring(0, cids.length() - 1);

        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>("action", ACTION_BLOCK));
        params.add(new Pair<>("reason", reason));
        params.add(new Pair<>("cids", cids));


        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                notifyComplete(listener, BLOCK_CONVERSATION, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                int statusCode = RemoteApi.statusCodeOf(error);
                WhisperHttpRequest.trackRequestError("Block Conversation Failed", "messaging/conversations/delete", statusCode);
                Logger2.error(LOG_TAG, "VolleyError: " + error + " status=" + statusCode + " on " + "/messaging/conversations/delete");

                notifyComplete(listener, BLOCK_CONVERSATION, false, null);
            }
        });
    }

    /**
     * Registers a push token with the messaging server from a new thread. An empty token is
     * tracked and returns without calling the listener. So does a missing ttAuth, which is only
     * recorded with Crashlytics.
     */
    public void registerPushToken(final String creds, final WRequestListener listener) {
        if (TextUtils.isEmpty(creds)) {
            WhisperAnalytics.trackEvent2("WEventType_PushCredentials_Null_Or_Empty", new Pair<>(KEY_UID, WhisperPreferences.getUid()));
            return;
        }


        Thread backgroundJsonWriterThread = new Thread() {
            public void run() {
                if (SessionManager.getTtAuth() != null) {
                    String url = WhisperPreferences.getRemoteMessagingServerAddress() + "/v1/push";
                    List<Pair<String, String>> params = new ArrayList<>();

                    params.add(new Pair<>("service", "GCM"));
                    params.add(new Pair<>("token", creds));

                    List<Pair<String, String>> headers = new ArrayList<>();

                    // The authorization header is passed with this request, rather than through
                    // RemoteApi.putHostHeader as the other messaging calls do.
                    headers.add(new Pair<>("Authorization", "Basic " + SessionManager.getTtAuth()));


                    RemoteApi.postWithHeaders(url, headers, null, params, 0L, new CallbackI<String>() {
                        @Override
                        public void onResponse(String responseBody) {
                            Logger2.info(LOG_TAG, "TT v1/push response: " + responseBody);
                            notifyComplete(listener, PUSH_TOKEN, true, null);
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            int responseCode = RemoteApi.statusCodeOf(error);
                            Logger2.error(LOG_TAG, "TT v1/push response: " + String.valueOf(responseCode));

                            WhisperAnalytics.trackEvent2("Tiger Text V1 Push Failed", new Pair<>(KEY_UID, Whisper.getCurrentUid()), new Pair<>("extra", String.valueOf(responseCode)));
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Tiger Text V1 Push Failed - " + String.valueOf(responseCode)));
                            reportError(url, error, listener, PUSH_TOKEN, false, null);
                        }
                    });

                } else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Registering push token with no TT login"));
                }
            }
        };
        backgroundJsonWriterThread.start();
    }


    /**
     * Hides whispers in batches of up to ten, taking ids from the end of the list and removing
     * them, so the caller's list is empty afterwards. For 23 ids, three requests go out with 10,
     * 10 and 3 ids, and [a, b, c] is sent as "c,b,a". The listener is called once per batch. An
     * empty list sends nothing and calls no listener, while a null list reports failure at once.
     */
    public void hideWhispers(ArrayList<String> wids, final WRequestListener listener) {

        if (wids != null) {

            int payloadLimit = 10;
            while (wids.size() > 0) {
                String url = "/user/xp_hide";

                StringBuilder buffer = new StringBuilder(wids.remove(wids.size() - 1));

                // Starting j at 1 counts the id already placed in the buffer, so each batch holds
                // at most payloadLimit ids.
                for (int j = 1; (j < payloadLimit && wids.size() > 0); j++) {
                    buffer.append(",");
                    buffer.append(wids.remove(wids.size() - 1));
                }
                List<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>("wids", buffer.toString()));

                RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        RemoteApi.logError(error, url);
                        if (listener != null) {
                            listener.onComplete(HIDE_WHISPERS, false, null);
                        }
                    }

                    @Override
                    public void onResponse(String responseBody) {
                        if (listener != null) {
                            listener.onComplete(HIDE_WHISPERS, true, null);
                        }
                    }
                });
            }
        } else {
            if (listener != null) {
                listener.onComplete(HIDE_WHISPERS, false, null);
            }
        }
    }


    /**
     * Registers a push token with the main backend as type "android", sending the same values as
     * headers and as form fields. An empty token is tracked and returns without calling the
     * listener.
     */
    public void registerFcmToken(final String creds, final WRequestListener listener) {
        if (TextUtils.isEmpty(creds)) {
            WhisperAnalytics.trackEvent2("WEventType_PushCredentials_Null_Or_Empty", new Pair<>(KEY_UID, WhisperPreferences.getUid()));
            return;
        }

        String url = "/user/token";
        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>("token", creds));
        params.add(new Pair<>(KEY_TYPE, "android"));

        List<Pair<String, String>> headers = new ArrayList<>();

        headers.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        headers.add(new Pair<>("token", creds));
        headers.add(new Pair<>(KEY_TYPE, "android"));


        RemoteApi.postWithParams(url, headers, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                notifyComplete(listener, PUSH_TOKEN, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                int responseCode = RemoteApi.statusCodeOf(error);

                FirebaseCrashlytics.getInstance().recordException(new Exception("Failed to register FCM token with backend - " + String.valueOf(responseCode)));

                reportError(url, error, listener, PUSH_TOKEN, false, null);
            }
        });
    }

    /**
     * Reacts to connectivity reports. Only a change from disconnected to connected schedules a
     * retry in WhisperAddManager and restarts ChatSocket, and isConnected is set before those two
     * calls. Every report, repeats included, is broadcast locally as "connectivity-change" with
     * the state as an extra.
     */
    @Override
    public void handleConnectivityChange(boolean status) {
        if (!isConnected && status) {
            isConnected = status;
            WhisperAddManager.getInstance().scheduleRetry();
            ChatSocket.getInstance().restart();
        }
        isConnected = status;

        Intent intent = new Intent("connectivity-change");
        intent.putExtra("state", isConnected);
        LocalBroadcastManager.getInstance(Whisper.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Fetches the user's categories as WTopic feeds under "categories". The body is first read as
     * an array whose first element holds "items". If that fails for any reason, it is read again
     * as a single object with "items", and only a second failure is reported.
     */
    public void fetchCategories(final WRequestListener listener) {
        String url;
        final List<Pair<String, String>> params = new ArrayList<>();

        url = API_BASE_URL + "/categories/" + Whisper.getCurrentUid();
        final String fu = url;
        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, CATEGORIES, false, null);
            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    JSONArray jsonArray = new JSONArray(responseBody);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONArray items = jsonObject.getJSONArray("items");

                    int itemCount = items.length();
                    ArrayList<WFeed> feeds = new ArrayList<>();
                    int itemIdx = 0;
                    while (itemIdx < itemCount) {
                        JSONObject group = items.getJSONObject(itemIdx);
                        feeds.add(new WFeed(W.WType.WTopic, group));
                        itemIdx++;
                    }

                    Bundle b = new Bundle();
                    b.putParcelableArrayList("categories", feeds);
                    notifyComplete(listener, CATEGORIES, true, b);

                } catch (JSONException e) {
                    //retry for those edge cases where we don't get a list
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        JSONArray items = jsonObject.getJSONArray("items");

                        int itemCount = items.length();
                        ArrayList<WFeed> feeds = new ArrayList<>();
                        int itemIdx = 0;
                        while (itemIdx < itemCount) {
                            JSONObject group = items.getJSONObject(itemIdx);
                            feeds.add(new WFeed(W.WType.WTopic, group));
                            itemIdx++;
                        }

                        Bundle b = new Bundle();
                        b.putParcelableArrayList("categories", feeds);
                        notifyComplete(listener, CATEGORIES, true, b);
                    } catch (JSONException e1) {
                        reportError(fu, e1, listener, CATEGORIES, false, null);
                    }
                }
            }
        });
    }

    /**
     * Sends a chat message to the messaging server, text as JSON or an image as multipart form
     * data, and records the result on the local message and conversation rows. listener must be
     * non-null. Offline, the message is flagged for retry and failure is reported on the calling
     * thread; otherwise the work runs on the executor.
     */
    public void sendChatMessage(final Message2 message, final Conversation c, final Bitmap bitmap, final WRequestListener listener) {
        Logger2.debug(LOG_TAG, "message: " + message.text + " id: " + message.localId);

        if (!ConnectionChecker.isConnected(Whisper.getAppContext())) {
            ContentValues values;
            int responseCode = -1;
            values = new ContentValues();
            // A message with timestamp 0 gets the current time, so it has a place in the list
            // while it waits for a retry.
            if (message.timestamp == 0)
                values.put("ts", System.currentTimeMillis());
            values.put("retry", 1);
            WhisperDataAccess.updateMessage(Whisper.getAppContext(), message.localId, values);

            Bundle data = new Bundle();
            data.putParcelable("message", message);
            data.putInt(KEY_RESULT_CODE, responseCode);

            listener.onComplete(SEND_MESSAGE, false, data);

            WhisperAnalytics.trackMessageFailed(responseCode, message.isImage);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                ContentValues values;
                int responseCode = -1;

                int totalRetry = 0;
                int maxRetry = 3;

                boolean success = false;

                //fetch the TigerText credentials first when no session token is set
                if (SessionManager.getTtAuth() == null) {
                    // Makes up to three blocking attempts to get the credentials. A success sets
                    // totalRetry to maxRetry and continues, which ends the loop. An interrupt also
                    // continues but skips the increment, so it does not count as an attempt. If
                    // every attempt fails, the send still goes ahead with whatever getTtAuth
                    // returns.
                    while (totalRetry < maxRetry) {
                        try {

                            RemoteSetup.waitForUid();

                            String ttUrl = API_BASE_URL + "/messaging/conversations/tt_auth";

                            WhisperHttpRequest whisperHttpRequest = new WhisperHttpRequest(ttUrl, WUtil.buildQueryString("uid", Whisper.getCurrentUid()));

                            HttpURLConnection conn = whisperHttpRequest.openConnection();


                            int rc = conn.getResponseCode();

                            if (rc == HttpsURLConnection.HTTP_OK) {
                                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                String ttauth = in.readLine();
                                Logger2.debug(LOG_TAG, "chat_message tt_auth response received");

                                JSONObject json = new JSONObject(ttauth);

                                // Each credential present in the response is stored as soon as it
                                // is read; absent ones keep their earlier values.
                                if (json.has("tt_key"))
                                    SessionManager.setTtKey(json.getString("tt_key"));
                                if (json.has("tt_secret"))
                                    SessionManager.setTtSecret(json.getString("tt_secret"));
                                if (json.has("tt_token"))
                                    SessionManager.setTtToken(json.getString("tt_token"));


                                conn.disconnect();
                                totalRetry = maxRetry;
                                continue;
                            }
                            else {
                                WhisperHttpRequest.trackMessagingError("messaging/conversations/tt_auth", rc);
                                conn.disconnect();
                            }

                        } catch (InterruptedException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Logger2.error(LOG_TAG, "/messaging/conversations/tt_auth interrupted while waiting for UID Exception: " + e);
                            WhisperAnalytics.trackEvent2("/messaging/conversations/tt_auth interrupted while waiting for UID");
                            continue;
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        ++totalRetry;
                    }
                }
                MultipartBody multipartBody = null;
                String json = "";
                String contentType;
                if (message.isImage) {
                    multipartBody = new MultipartBody();
                    multipartBody.addFormField("body", "");
                    multipartBody.addFormField("recipient", message.groupToken);
                    multipartBody.addFormField("ttl", "2880");
                    multipartBody.addBitmap("attachment", bitmap);
                    // The boundary in the header must match the one MultipartBody writes between
                    // parts, so both come from the same object.
                    contentType = "multipart/form-data; Boundary=" + multipartBody.boundary;
                } else {
                    JSONObject jsonPayload = new JSONObject();
                    try {
                        jsonPayload.put("recipient", message.groupToken);
                        jsonPayload.put("ttl", 2880);
                        jsonPayload.put("body", message.text);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    json = jsonPayload.toString();
                    Logger2.verbose(LOG_TAG, "post: " + json);
                    contentType = "application/json";
                }
                URL url;
                try {
                    // The connection is opened directly as an HttpsURLConnection, wrapped for
                    // Firebase Performance monitoring, instead of going through RemoteApi. The
                    // cast holds because the URL is https.
                    String remoteUrl = "https://" + WhisperPreferences.getRemoteMessagingServerAddress() + "/v1/message?response_format=message";
                    url = new URL(remoteUrl);

                    HttpsURLConnection conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conn.setRequestProperty("Content-Type", contentType);
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Authorization", "Basic " + SessionManager.getTtAuth());
                    conn.setRequestProperty("Host", WhisperPreferences.getRemoteMessagingServerAddress());

                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    Logger2.verbose(LOG_TAG, "SENDING: " + conn.toString());
                    BufferedOutputStream postBodyOut = new BufferedOutputStream(conn.getOutputStream());
                    if (multipartBody == null) {
                        postBodyOut.write(json.getBytes());
                    } else {
                        multipartBody.writeTo(postBodyOut);
                    }
                    // A failure closing the body stream marks the message for retry but does not
                    // stop the method, so getResponseCode below still decides the reported result.
                    try {
                        postBodyOut.close();
                    } catch (Exception exc) {
                        values = new ContentValues();
                        if (message.timestamp == 0)
                            values.put("ts", System.currentTimeMillis());
                        values.put("retry", 1);
                        WhisperDataAccess.updateMessage(Whisper.getAppContext(), message.localId, values);
                        FirebaseCrashlytics.getInstance().recordException(exc);
                        Logger2.error(LOG_TAG, "exception: " + exc);
                    }
                    responseCode = conn.getResponseCode();
                    Logger2.verbose(LOG_TAG, "RC: " + responseCode);

                    // Any status of 300 or more except 403 marks the message for retry and records
                    // a failed send. 404 is left out of the messaging error metric.
                    if (responseCode >= 300 && responseCode != HttpsURLConnection.HTTP_FORBIDDEN) {
                        values = new ContentValues();
                        if (message.timestamp == 0)
                            values.put("ts", System.currentTimeMillis());
                        values.put("retry", 1);
                        WhisperDataAccess.updateMessage(Whisper.getAppContext(), message.localId, values);
                        WhisperAnalytics.trackMessageFailed(responseCode, message.isImage);

                        if (responseCode != 404) {
                            WhisperHttpRequest.trackMessagingError("v1/message?response_format=message", responseCode);
                        }
                    }


                    // The message id assigned by the server comes from this response header, not
                    // from the body.
                    String mid = conn.getHeaderField("TT-X-Message-Id");

                    if (responseCode == 404) {
                        Logger2.error(LOG_TAG, "CHAT MESSAGE 404");
                        success = false;
                    } else {

                        // HttpURLConnection.getInputStream throws for statuses of 400 and above. A
                        // 403 or 500 therefore lands in the outer catch and reports failure
                        // without KEY_RESULT_CODE, and a 403 gets no retry flag on this path.
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String response = in.readLine();
                        JSONObject tigertextApi;
                        String timestamp = null;
                        if (response != null) {
                            tigertextApi = new JSONObject(response).getJSONObject("tigertext_api");

                            JSONObject reply = tigertextApi.getJSONObject("reply");
                            Logger2.verbose(LOG_TAG, "got JSON: " + reply.toString());

                            // created_time is applied through setCreatedTime, so the stored
                            // timestamp follows the server's clock rather than the device's.
                            timestamp = reply.getString("created_time");
                        }


                        if (!TextUtils.isEmpty(timestamp)) {
                            message.setCreatedTime(timestamp);
                            Logger2.debug(LOG_TAG, "got ts from TT as: " + message.timestamp + ", current local millis: " + System.currentTimeMillis());
                        }

                        timestamp = String.valueOf(message.timestamp);

                        ContentValues cvForConversation = new ContentValues();

                        if (message.isImage) {
                            // An image has no text of its own, so its preview text is an
                            // "attachment" string chosen by whether the message is mine.
                            c.lastMessage = message.mine ? Whisper.getAppContext().getResources().getString(R.string.attachment_mine) : Whisper.getAppContext().getString(R.string.attachment_theirs);
                        } else {
                            c.lastMessage = message.text;
                        }
                        cvForConversation.put("lm", c.lastMessage);
                        c.timestamp = message.timestamp;
                        cvForConversation.put("ts", c.timestamp);

                        //check if we need to update conversation record for eligibility to send images
                        if (mid != null && !c.imageSendEnabled) {
                            // Each confirmed send raises sentCount. Once canSendImages agrees, the
                            // flag is stored and later sends skip this counting.
                            c.sentCount++;

                            if (c.canSendImages())
                                cvForConversation.put("image_send_enabled", 1);

                            cvForConversation.put("sent_count", c.sentCount);
                        }

                        WhisperDataAccess.updateConversation(Whisper.getAppContext(), message.groupToken, cvForConversation);


                        if (mid != null) {
                            message.messageId = mid;
                            values = new ContentValues();

                            if (message.isImage) {
                                File attachmentFile = new File(WUtil.chatDir, mid);

                                //refuse names that resolve outside the chat directory
                                if (!isInsideChatDir(attachmentFile)) {
                                    Logger2.error(LOG_TAG, "Could not save image - path traversal");
                                    WhisperAnalytics.trackEvent2("Message Image Path Traversal", new Pair<>("extra_2", attachmentFile.getCanonicalPath()));
                                } else {
                                    WUtil.chatDir.mkdirs();
                                    // The image is written only after the server accepted the
                                    // send, under the server's message id. The stream is flushed
                                    // and closed before the row is updated.
                                    BufferedOutputStream attachmentOutputStream = new BufferedOutputStream(new FileOutputStream(attachmentFile));
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, attachmentOutputStream);
                                    attachmentOutputStream.flush();
                                    attachmentOutputStream.close();
                                    values.put("hasimage", 1);

                                }
                            }
                            // Setting sent and clearing retry marks the message delivered. ts is
                            // the possibly server-adjusted timestamp, stored as text.
                            values.put("mid", mid);
                            values.put("sent", 1);
                            values.put("retry", 0);
                            values.put("ts", timestamp);

                            WhisperDataAccess.updateMessageRecord(Whisper.getAppContext(), message.localId, values, true);
                            success = true;
                        } else {

                            // Without a message id the send counts as failed even when the status
                            // was below 300, and the message is flagged for retry.
                            Logger2.error(LOG_TAG, "rc" + conn.getResponseCode());
                            values = new ContentValues();
                            values.put("retry", 1);
                            values.put("ts", timestamp);
                            WhisperDataAccess.updateMessage(Whisper.getAppContext(), message.localId, values);
                            Logger2.error(LOG_TAG, "rc: " + responseCode);
                            WhisperAnalytics.trackMessageFailed(responseCode, message.isImage);
                            success = false;
                        }
                    }

                    conn.disconnect();

                    Bundle data = new Bundle();
                    data.putParcelable("message", message);
                    data.putInt(KEY_RESULT_CODE, responseCode);

                    // Normal exit. The lines after the catch run only when an exception was
                    // thrown, and they report failure without a result code.
                    listener.onComplete(SEND_MESSAGE, success, data);
                    return;
                } catch (Exception exc) {
                    FirebaseCrashlytics.getInstance().recordException(exc);
                }
                Bundle data = new Bundle();
                data.putParcelable("message", message);

                listener.onComplete(SEND_MESSAGE, success, data);
            }
        };
        executor.execute(runnable);
    }

    /**
     * Removes a whisper from its group, sending flag as remove_user. A toast shows at once and is
     * reused for the error text on failure. On success the whisper's target-place fields and poi
     * are cleared and stored, and the whisper is published on the EventBus and returned under "w".
     */
    public void removeWhisperFromGroup(final W wp, boolean flag, final WRequestListener listener) {

        String url = "/feeds/remove";
        final Toast t = Toast.makeText(Whisper.getAppContext(), R.string.removing_whisper, Toast.LENGTH_SHORT);
        t.show();

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_WID, wp.wid));
        params.add(new Pair<>(KEY_FEED_ID, wp.toPlaceId));
        params.add(new Pair<>("remove_user", flag ? "true" : "false"));

        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {

                t.setText(R.string.remove_whisper_from_group_error);
                t.setDuration(Toast.LENGTH_LONG);
                t.show();
                RemoteApi.logError(error, "/feeds/remove");


                Bundle data = new Bundle();
                data.putParcelable("w", wp);
                notifyComplete(listener, WHISPER_REMOVE, false, data);
            }

            @Override
            public void onResponse(String responseBody) {


                wp.toPlaceImageUrlList = "";
                wp.toPlaceId = "";
                wp.toPlaceDisplayName = "";
                wp.toPlaceImageUrlBrowser = "";
                wp.toPlaceImageUrlHome = "";
                wp.toPlaceSubtype = "";
                wp.toPlaceType = "";
                wp.poi = "";

                WhisperDataAccess.updateWhisper(Whisper.getAppContext(), wp, wp.toContentValues());
                Bundle data = new Bundle();
                data.putParcelable("w", wp);

                EventBus.dispatchEvent("browser_whisper_flagged", null, data);

                notifyComplete(listener, WHISPER_REMOVE, true, data);
            }
        });
    }

    /**
     * Compares this build's versionCode with the version file on S3_HOST, and a banned version
     * takes precedence over an outdated one. With current 118, latest 125 and banned [118], the
     * result is "banned". With current 120 it is "out_of_date", along with the latest description.
     * Either case sets Whisper.outdated, and a current build that is not banned gets no callback
     * at all.
     */
    public void checkAppVersion(final WRequestListener listener) {
        final Integer currentVersion = Whisper.versionCode;

        String path = S3_HOST + "/android.service.example/version.json";
        RemoteApi.get(path, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {

                int responseCode = RemoteApi.statusCodeOf(error);
                WhisperAnalytics.trackEvent2("Could not get versions from server", new Pair<>("response_code", String.valueOf(responseCode)));

                Logger2.error(LOG_TAG, "Could not get version data from server");
                notifyComplete(listener, EVAL_VERSION, false, null);
            }

            @Override
            public void onResponse(String responseBody) {
                // compare latest version to this app version. If they don't match, we need to inform the user to update

                Integer latestVersion;
                String latestVDesc;
                List<Integer> bannedVersions = new ArrayList<>();

                try {
                    JSONObject version = new JSONObject(responseBody);

                    // A missing version_code defaults to 0, so no build counts as out of date.
                    latestVersion = version.getJSONObject("current_version").optInt("version_code", 0);
                    latestVDesc = version.getJSONObject("current_version").optString("version_desc");
                    JSONArray bannedVerJson = version.getJSONArray("banned_versions");
                    for (int idx = 0; idx < bannedVerJson.length(); idx++) {
                        int bannedVersion = bannedVerJson.optInt(idx, 0);
                        bannedVersions.add(bannedVersion);
                    }
                    Logger2.debug(LOG_TAG, "getVersions() latestVersion: " + latestVersion);
                    Logger2.debug(LOG_TAG, "getVersions() latestVDesc: " + latestVDesc);
                    Logger2.debug(LOG_TAG, "getVersions() bannedVersions: " + bannedVersions.toString());

                    // contains compares Integer values with equals, so the match works even though
                    // each value was boxed separately.
                    if (bannedVersions.contains(currentVersion)) {
                        Whisper.outdated = true;
                        Bundle b = new Bundle();
                        b.putString("version_action", "banned");
                        notifyComplete(listener, EVAL_VERSION, true, b);
                        WhisperAnalytics.trackEvent2("Banned version", new Pair<>("current version", currentVersion.toString()));
                    } else if (currentVersion < latestVersion) {
                        Whisper.outdated = true;
                        Bundle b = new Bundle();
                        b.putString("version_action", "out_of_date");
                        b.putString("version_desc", latestVDesc);
                        notifyComplete(listener, EVAL_VERSION, true, b);
                        WhisperAnalytics.trackEvent2("Out of date version", new Pair<>("current version", currentVersion.toString()));
                    }
                } catch (Exception e) {
                    reportError(path, e, listener, EVAL_VERSION, false, null);
                }
            }
        });


    }

    /**
     * Sets a new PIN with forced=true. On success it also marks pin_enabled in user settings,
     * without waiting for that call, and then reports under RESET_PIN.
     */
    public void setPin(String pin, final WRequestListener listener) {

        String url = "/user/pin";
        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>("forced", "true"));
        params.add(new Pair<>(KEY_PIN, pin));
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                WhisperRemoteClient.getInstance().updateUserSettings(null, new Pair<>("pin_enabled", "true"));
                notifyComplete(listener, RESET_PIN, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, RESET_PIN, false, null);
            }
        });
    }

    /**
     * Fetches the conversation list, stores it locally and reports the first ad card, if any. Stub
     * conversations that carry a message and are not stored yet are inserted one at a time, each
     * with a synthesized incoming message. All others go in one batch insert.
     */
    public void fetchConversations(final WRequestListener listener) {
        Logger2.info(LOG_TAG, "conversations()...");

        RemoteApi.get("/messaging/conversations_v2", new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                JSONObject json;
                JSONArray jsonConversations;

                try {
                    json = new JSONObject(responseBody);
                    jsonConversations = json.getJSONArray("conversations");
                    int convCount = jsonConversations.length();


                    ArrayList<Conversation> newConversations = new ArrayList<>();

                    int ic = 0;
                    while (ic < convCount) {
                        JSONObject jso = jsonConversations.getJSONObject(ic);
                        JSONObject conversationJSON = jso.getJSONObject("conversation");

                        // Replaces the server's timestamp with a rank that keeps the server's
                        // order: three conversations get ts 3, 2 and 1, so the first is highest.
                        conversationJSON.put("ts", convCount - ic);

                        Conversation conversation = new Conversation(conversationJSON);

                        boolean isAnonymousInbox = conversation.isStubConversation;

                        // The lookup by group token keeps a stub from being inserted twice on
                        // later fetches.
                        if (isAnonymousInbox && !TextUtils.isEmpty(conversation.message) && WhisperDataAccess.getConversationByGt(Whisper.getAppContext(), conversation.groupToken) == null) {

                            conversation.lastMessage = conversation.message;
                            conversation.unreadCount = 1;

                            //set timestamp to now
                            conversation.timestamp = System.currentTimeMillis();

                            conversation.rowId = WhisperDataAccess.insertConversation(Whisper.getAppContext(), conversation);
                            Message2 newMessage = new Message2();
                            newMessage.mine = false;
                            newMessage.sent = true;
                            newMessage.senderToken = WhisperPreferences.getTtToken();


                            // The synthesized message takes its time from getMessageTime for the
                            // group token, while the conversation row takes the current time.
                            newMessage.timestamp = WhisperDataAccess.getMessageTime(conversation.groupToken);
                            newMessage.text = conversation.message;
                            newMessage.conversationId = conversation.rowId;
                            newMessage.groupToken = conversation.groupToken;

                            WhisperDataAccess.insertMessage(Whisper.getAppContext(), newMessage);

                        } else {
                            newConversations.add(conversation);
                        }

                        ic++;
                    }


                    if (!newConversations.isEmpty())
                        WhisperDataAccess.insertConversations(Whisper.getAppContext(), newConversations);

                    Bundle b = new Bundle();
                    if (json.has("cards")) {
                        JSONArray cards = json.optJSONArray("cards");
                        if (cards != null && cards.length() > 0) {
                            // Only the first card's content.ad_unit is taken, with the card's
                            // position copied into it. A missing key anywhere in that chain
                            // throws, and the whole call is reported as failed even though the
                            // conversations were already stored.
                            JSONObject adUnit = cards.getJSONObject(0).getJSONObject("content").getJSONObject("ad_unit");
                            adUnit.put("position", cards.getJSONObject(0).getInt("position"));
                            b.putString("ad_unit", adUnit.toString());
                        }
                    }
                    b.putInt(KEY_RESULT_CODE, 200);
                    notifyComplete(listener, CONVERSATIONS, true, b);
                } catch (JSONException e) {
                    reportError("/messaging/conversations_v2", e, listener, CONVERSATIONS, false, null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                int resultCode = RemoteApi.statusCodeOf(error);

                Bundle data = new Bundle();
                data.putInt(KEY_RESULT_CODE, resultCode);

                reportError("/messaging/conversations_v2", error, listener, CONVERSATIONS, false, data);
            }
        });

    }

    /**
     * Searches tribes by name, returning up to 40 feeds sorted by SortComparator, with the query
     * and the next scroll id. An empty query reports failure at once.
     */
    public void searchTribes(String query, final WRequestListener listener, Object tag) {
        if (!TextUtils.isEmpty(query)) {

            String url = "/search";
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>(KEY_LIMIT, "40"));
            params.add(new Pair<>(KEY_QUERY_TYPE, "tribe"));
            // Base64.DEFAULT appends a newline to the encoded query, the same encoding searchMedia
            // uses.
            params.add(new Pair<>("query", android.util.Base64.encodeToString(query.getBytes(), android.util.Base64.DEFAULT)));
            final String fu = url;
            final String q = query;

            RemoteApi.getWithParamsAndTag(url, params, new CallbackI<String>() {
                @Override
                public void onFailure(VolleyError error) {
                    reportError(fu, error, listener, TRIBE_SEARCH, false, null);
                }

                @Override
                public void onResponse(String responseBody) {

                    try {
                        Bundle b = new Bundle();

                        JSONObject json = new JSONObject(responseBody);
                        JSONObject jt = json.getJSONObject("tribe");
                        JSONArray jp = jt.optJSONArray("items");
                        int ip = 0;
                        // A response without "items" gives an empty result rather than an error.
                        int itemCount = jp == null ? 0 : jp.length();
                        ArrayList<WFeed> feeds = new ArrayList<>();

                        while (ip < itemCount) {
                            JSONObject ppo = jp.getJSONObject(ip);

                            WFeed feed = new WFeed(W.WType.WPoi, ppo);
                            feeds.add(feed);
                            ip++;
                        }
                        Collections.sort(feeds, new SortComparator());


                        b.putString("query", q);
                        b.putParcelableArrayList("results", feeds);

                        String scrollId = jt.optString(KEY_SCROLL_ID, END_OF_FEED_VALUE);
                        b.putString(KEY_SCROLL_ID, scrollId);

                        notifyComplete(listener, TRIBE_SEARCH, true, b);
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        reportError(fu, e, listener, TRIBE_SEARCH, false, null);

                    }
                }
            }, tag);
        } else {
            notifyListener(listener, TRIBE_SEARCH, false, null);
        }
    }
    /**
     * Opens a conversation about a whisper. The path carries the whisper id and the current uid,
     * and the parent's origin and recommender go as headers when set. CreateConversationCallback
     * handles the response, given this instance, the message, the listener and the conversation.
     */
    public void createConversation(W parent, final Conversation conversation, Message2 message, final WRequestListener listener) {

        WUtil.logCrashlyticsMessage(LOG_TAG, "createConversation");

        String url = "/messaging/conversation/" + conversation.whisperId + "/" + Whisper.getCurrentUid();

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        List<Pair<String, String>> headers = new ArrayList<>();

        if(parent != null) {
            if (parent.origin != null) {
                headers.add(new Pair<>("origin", parent.origin));
            }

            if (parent.recommender != null) {
                headers.add(new Pair<>("recommender", parent.recommender));
            }
        }

        RemoteApi.postWithParams(url, headers, params, new CreateConversationCallback(this, message, listener, conversation));
    }


    /**
     * Searches GIFs for the whole query string with a "pg" rating and up to 100 results, tracking
     * the term first. A query made only of spaces splits into an empty array, so the method
     * returns without a request or a callback. A null query throws.
     */
    public void searchGifs(String query, final WRequestListener listener) {
        String[] queryTerms = query.split(" ");
        if (queryTerms.length <= 0)
            return;

        String term1 = queryTerms[0];

        for (int i = 1; i < queryTerms.length; i++) {
            String nextTerm = queryTerms[i];
        }


        String url = GIPHY_HOST + "/v1/gifs/search";
        WhisperAnalytics.trackEvent2("Gif Search", new Pair<>("Search Term", query));

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("q", query));
        params.add(new Pair<>("api_key", Whisper.GIPHY_API_KEY));
        params.add(new Pair<>(KEY_RATING, "pg"));
        params.add(new Pair<>(KEY_LIMIT, "100"));
        final String fu = url;

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putString("response", responseBody);
                notifyComplete(listener, GIF_SEARCH, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, GIF_SEARCH, false, null);
            }
        });
    }

    /**
     * Creates a feed from an image crop and texts. The crop Rect is sent as an offset plus a size:
     * Rect(10, 20, 110, 220) becomes x 10, y 20, width 100, height 200. cropRegion must be
     * non-null, and a null image_url or description is sent as "".
     */
    public void createFeed(String type, String image_url, String imageSource, String groupName, String groupDescription, Rect cropRegion, final WRequestListener listener) {
        String url = "/feeds/create";

        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(KEY_UID, Whisper.getCurrentUid());
            jsonBody.put(KEY_TYPE, type);
            jsonBody.put("image_url", image_url == null ? "" : image_url);
            jsonBody.put("image_source", imageSource);
            jsonBody.put("name", groupName);
            jsonBody.put("crop_offset_x", cropRegion.left);
            jsonBody.put("crop_offset_y", cropRegion.top);
            jsonBody.put("crop_width", (cropRegion.right - cropRegion.left));
            jsonBody.put("crop_height", (cropRegion.bottom - cropRegion.top));
            jsonBody.put("description", groupDescription == null ? "" : groupDescription);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            jsonBody = null;
        }

        if (jsonBody != null) {
            RemoteApi.postJson(url, params, jsonBody.toString(), new CallbackI<String>() {

                @Override
                public void onResponse(String responseBody) {
                    try {
                        Bundle data = new Bundle();
                        JSONObject json = new JSONObject(responseBody);
                        JSONObject jsonFeed = json.getJSONObject("feed");
                        WFeed wfeed = new WFeed(W.WType.WPoi, jsonFeed);
                        data.putParcelable("wfeed_key", wfeed);
                        data.putString(KEY_FEED_ID, wfeed.getFeedKey());
                        notifyComplete(listener, FEED_CREATE, true, data);
                        EventBus.dispatchEvent("fragment_feed_lists_updated", null, data);

                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        notifyComplete(listener, FEED_CREATE, false, null);
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    Bundle b = new Bundle();
                    if (error.networkResponse != null) {
                        b.putInt(KEY_STATUS_CODE, error.networkResponse.statusCode);
                        b.putString(KEY_DATA, new String(error.networkResponse.data));
                    }
                    reportError(url, error, listener, FEED_CREATE, false, b);
                }
            });
        } else if (listener != null) {
            listener.onComplete(FEED_CREATE, false, null);
        }
    }

    /**
     * Flags or deletes a whisper, choosing the toast text by whether it is the user's own. On
     * success the whisper's notifications are flagged, the user's top-level or reply counter is
     * decremented for an own whisper, and the whisper is dispatched under each event key passed in
     * keys. There is no listener; a failure only shows a retry toast and is logged.
     */
    public void flagWhisper(final W w, final String category, String comment, boolean blockUser, final String... keys) {
        String url = "/whisper/flag";

        final Toast t = Toast.makeText(Whisper.getAppContext(), w.mine ? R.string.deleting_whisper : R.string.flagging_whisper, Toast.LENGTH_SHORT);

        t.show();

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_WID, w.wid));
        params.add(new Pair<>("reason", category));
        params.add(new Pair<>("block_user", String.valueOf(blockUser)));
        params.add(new Pair<>("sub_reason", comment));
        // origin is set only where the whisper was opened from a feed that names it
        if (w.origin != null) {
            params.add(new Pair<>("origin", w.origin));
        }
        if (w.recommender != null) {
            params.add(new Pair<>("recommender", w.recommender));
        }

        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                t.setText(R.string.oops_try_again);
                t.setDuration(Toast.LENGTH_LONG);
                t.show();

                RemoteApi.logError(error, "/whisper/flag");
            }

            @Override
            public void onResponse(String responseBody) {
                t.cancel();
                WhisperDataAccess.flagNotificationsForWhisper(Whisper.getAppContext(), w.wid);
                if (w.mine) {
                    if (w.hasParent())
                        WhisperPreferences.decrementReplyWhispers();
                    else
                        WhisperPreferences.decrementTopLevelWhispers();
                }


                Bundle dataBundle = new Bundle();
                dataBundle.putParcelable("w", w);

                for (String key : keys) {
                    EventBus.dispatchEvent(key, null, dataBundle);
                }
            }
        });
    }

    /**
     * Asks the server to create places near a point, sending groupName as feed_id when it is
     * given. The raw body comes back under "wfeeds".
     */
    public void createPlaces(double currLat, double currLon, String groupName, final WRequestListener listener, Object tag) {
        String url = "/user/create_places/";

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        if (currLat != 0.0 && currLon != 0.0) {
            params.add(new Pair<>(KEY_LAT, Double.toString(currLat)));
            params.add(new Pair<>(KEY_LON, Double.toString(currLon)));
        }
        if (!TextUtils.isEmpty(groupName)) {
            params.add(new Pair<>(KEY_FEED_ID, groupName));
        }


        RemoteApi.getWithParamsAndTag(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putString("wfeeds", responseBody);
                notifyComplete(listener, PLACES_CREATE, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                int responseCode = RemoteApi.statusCodeOf(error);

                Logger2.error(LOG_TAG, "VolleyError: " + error + " status=" + responseCode + " on " + "/user/create_places/");
                notifyComplete(listener, PLACES_CREATE, false, null);
            }
        }, tag);
    }

    /**
     * Posts a me2 mark for the whisper, with its origin and recommender when set. The result is
     * only logged, on failure.
     */
    public void markWhisperMe2(final W w) {

        String url = "/whisper/me2";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_WID, w.wid));
        // origin is set only where the whisper was opened from a feed that names it
        if (w.origin != null) {
            params.add(new Pair<>("origin", w.origin));
        }
        if (w.recommender != null) {
            params.add(new Pair<>("recommender", w.recommender));
        }


        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

            }

            @Override
            public void onFailure(VolleyError error) {
                RemoteApi.logError(error, "/whisper/me2");
            }
        });
    }

    /**
     * When WChatFooter already holds default GIFs, it returns at once with GIF_CACHED and no
     * Bundle. Otherwise it searches the default term from preferences with a "g" rating.
     */
    public void fetchDefaultGifs(WRequestListener listener) {
        if (WChatFooter.sDefaultGiphyDrawerMetaList != null && WChatFooter.sDefaultGiphyDrawerMetaList.size() > 0) {
            notifyListener(listener, GIF_CACHED, true, null);
            return;
        }

        String url = GIPHY_HOST + "/v1/gifs/search";
        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>("q", WhisperPreferences.getGiphyDefaultSearchTerm()));
        params.add(new Pair<>("api_key", Whisper.GIPHY_API_KEY));
        params.add(new Pair<>(KEY_RATING, "g"));
        params.add(new Pair<>(KEY_LIMIT, "100"));
        final String fu = url;

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putString("response", responseBody);
                notifyComplete(listener, GIF_SEARCH_DEFAULT, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, GIF_SEARCH_DEFAULT, false, null);
            }
        });
    }

    /**
     * Same path and fields as markWhisperMe2, but sent as a DELETE with a map of parameters.
     */
    public void markWhisperMe2Map(final W w) {

        String url = "/whisper/me2";
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_UID, Whisper.getCurrentUid());
        params.put(KEY_WID, w.wid);
        if (w.origin != null) {
            params.put("origin", w.origin);
        }
        if (w.recommender != null) {
            params.put("recommender", w.recommender);
        }


        RemoteApi.delete(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

            }

            @Override
            public void onFailure(VolleyError error) {
                RemoteApi.logError(error, "/whisper/me2");
            }
        });
    }

    /**
     * Deletes conversations on the server. Unlike blockConversations, local rows are removed only
     * after success, and only when isAnonymous is set. At least one conversation is needed for the
     * comma chomp.
     */
    public void deleteConversations(final WRequestListener listener, boolean isAnonymous, Conversation... cs) {

        String cids = "";

        for (Conversation c : cs) {
            cids += c.convId + ",";
        }

        //chomp last comma
        cids = cids.substring(0, cids.length() - 1);

        String url = "/messaging/conversations/delete/";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>("action", ACTION_DELETE));
        params.add(new Pair<>("cids", cids));

        RemoteApi.postWithParams(url, null, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError e) {

                NetworkResponse networkResponse = e.networkResponse;
                if (networkResponse != null) {
                    WhisperHttpRequest.trackRequestError("Delete Conversation Failed", "messaging/conversations/delete", networkResponse.statusCode);
                    WhisperAnalytics.trackEvent2("Delete Conversation Failed", new Pair<>("response_code", String.valueOf(e.networkResponse.statusCode)));
                }

                RemoteApi.logError(e, "/messaging/conversations/delete/");
                notifyComplete(listener, CONVERSATIONS_DELETE, false, null);
            }

            @Override
            public void onResponse(String responseBody) {

                if (isAnonymous) {
                    for (Conversation cc : cs) {
                        WhisperDataAccess.deleteConversationByGt(Whisper.getAppContext(), cc.groupToken);
                    }
                }

                notifyComplete(listener, CONVERSATIONS_DELETE, true, null);
            }
        });
    }


    /**
     * Posts a JSON invitation built by the caller, unchanged.
     */
    public void inviteAnonymously(JSONObject jsonPayload, final WRequestListener listener) {

        String url = "/feeds/anonymous_invite";
        RemoteApi.postJson(url, null, jsonPayload.toString(), new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                notifyComplete(listener, FEED_INVITE, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, FEED_INVITE, false, null);
            }
        });
    }


    /**
     * Reports a dismissed card. The list goes in the second argument, the one rateConversation
     * uses for headers, and the form fields are null. The result is only logged, on failure.
     */
    public void dismissCard(String cardId, String origin) {

        String url = "/cards/feedback";
        List<Pair<String, String>> params1 = new ArrayList<>();
        params1.add(new Pair<>("action", "dismiss"));
        params1.add(new Pair<>("card_id", cardId));
        params1.add(new Pair<>("origin", origin));

        RemoteApi.postWithParams(url, params1, null, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
            }

            @Override
            public void onFailure(VolleyError error) {
                RemoteApi.logError(error, "/cards/feedback");
            }
        });
    }

    /**
     * Invites by whisper into a feed, passing the same list as headers and as form fields. An
     * empty feedId returns without calling the listener.
     */
    public void inviteByWhisper(String wid, String feedId, final WRequestListener listener) {
        String url = "/feeds/invite_by_whisper";

        if (TextUtils.isEmpty(feedId))
            return;

        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_FEED_ID, feedId));
        params.add(new Pair<>(KEY_WID, wid));

        RemoteApi.postWithParams(url, params, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                notifyComplete(listener, FEED_INVITE, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, FEED_INVITE, false, null);
            }
        });
    }



    /**
     * Sends the collected event ids in one ack. The copy is taken and handed to ackEvents before
     * the list is cleared, so the ids being sent are not lost. An empty list sends nothing.
     */
    public void flushPendingAcks() {
        if (ackedEventIds.size() > 0) {
            ArrayList<String> safeCopy = new ArrayList<>(ackedEventIds);
            ackEvents(safeCopy, null);
            ackedEventIds.clear();
        }
    }

    /**
     * Fetches featured feeds. goal_user_count goes under "data" and view_count under its own key,
     * each -1 when missing.
     */
    public void fetchFeatured(final WRequestListener listener) {
        String url;
        final List<Pair<String, String>> params = new ArrayList<>();

        url = API_BASE_URL + "/featured/" + Whisper.getCurrentUid();
        final String fu = url;
        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, FEATURED, false, null);
            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    int goalUserCount = json.optInt("goal_user_count", -1);
                    int viewCount = json.optInt("view_count", -1);
                    JSONArray feeds = json.getJSONArray("feeds");

                    int itemCount = feeds.length();
                    ArrayList<WFeed> wfeeds = new ArrayList<>();
                    int ig = 0;
                    while (ig < itemCount) {
                        JSONObject jg = feeds.getJSONObject(ig);

                        WFeed feed = new WFeed(W.WType.WPoi, jg);
                        wfeeds.add(feed);
                        ig++;
                    }
                    Bundle b = new Bundle();
                    b.putInt("data", goalUserCount);
                    b.putInt("view_count", viewCount);
                    b.putParcelableArrayList("wfeeds", wfeeds);
                    notifyComplete(listener, FEATURED, true, b);

                } catch (JSONException e) {
                    reportError(fu, e, listener, FEATURED, false, null);
                }
            }
        });
    }

    /**
     * Resolves a short URL for query, which is placed in the path. Success is reported even
     * without "short_url", in which case the Bundle is empty.
     */
    public void fetchShortUrl(String query, final WRequestListener listener) {

        final List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        String url = API_BASE_URL + "/whisper/shortened/" + query;

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, SHORT_URL, false, null);
            }

            @Override
            public void onResponse(String responseBody) {
                String shorturl = null;
                try {
                    JSONObject json = new JSONObject(responseBody);
                    shorturl = json.getString("short_url");
                } catch (JSONException exc) {
                    FirebaseCrashlytics.getInstance().recordException(exc);
                    Logger2.error(LOG_TAG, "exception: " + exc);
                }

                Bundle data = new Bundle();

                if (shorturl != null)
                    data.putString("short_url", shorturl);

                notifyComplete(listener, SHORT_URL, true, data);
            }
        });
    }

    /**
     * Requests an invitation to a feed. Success returns the server's feed when it parses, and the
     * feed list change is announced even when the Bundle is empty. An empty groupId returns
     * without calling the listener.
     */
    public void requestInvitation(String groupId, final WRequestListener listener) {
        String url = "/feeds/invitation";

        if (TextUtils.isEmpty(groupId))
            return;

        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_FEED_ID, groupId));

        RemoteApi.postWithParams(url, new ArrayList<Pair<String, String>>(), params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                WFeed feed = null;
                try {
                    JSONObject json = new JSONObject(responseBody);
                    feed = new WFeed(W.WType.WPoi, json.getJSONObject("feed"));
                } catch (JSONException exc) {
                    FirebaseCrashlytics.getInstance().recordException(exc);
                }

                Bundle dataBundle = new Bundle();

                if (feed != null) {
                    dataBundle.putParcelable("wfeed_key", feed);
                    dataBundle.putString(KEY_FEED_ID, feed.getFeedKey());
                }

                notifyComplete(listener, FEED_INVITATION, true, dataBundle);
                EventBus.dispatchEvent("fragment_feed_lists_updated", null, dataBundle);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, FEED_INVITATION, false, null);
            }
        });
    }

    /**
     * Fetches significant places near a point, adding dismissed_school_feed when the user
     * dismissed the empty school feed. The raw body comes back under "wfeeds".
     */
    public void fetchSignificantPlaces(double currLat, double currLon, final WRequestListener listener, Object tag) {
        String url = "/user/significant_places/";

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        if (currLat != 0.0 && currLon != 0.0) {
            params.add(new Pair<>(KEY_LAT, Double.toString(currLat)));
            params.add(new Pair<>(KEY_LON, Double.toString(currLon)));
        }

        if (WhisperPreferences.isDismissedEmptySchoolFeed()) {
            params.add(new Pair<>("dismissed_school_feed", "true"));
        }

        RemoteApi.getWithParamsAndTag(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                Bundle data = new Bundle();
                data.putString("wfeeds", responseBody);
                notifyComplete(listener, SIGNIFICANT_PLACES, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                int responseCode = RemoteApi.statusCodeOf(error);

                Logger2.error(LOG_TAG, "VolleyError: " + error + " status=" + responseCode + " on " + "/user/significant_places/");
                notifyComplete(listener, SIGNIFICANT_PLACES, false, null);
            }
        }, tag);
    }

    /**
     * Asks for notifications from a feed. An empty groupId returns without calling the listener.
     */
    public void requestNotification(String groupId, final WRequestListener listener) {
        String url = "/feeds/request_notification";

        if (TextUtils.isEmpty(groupId))
            return;

        List<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_FEED_ID, groupId));

        RemoteApi.postWithParams(url, new ArrayList<Pair<String, String>>(), params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                notifyComplete(listener, FEED_NOTIFY, true, null);
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, FEED_NOTIFY, false, null);
            }
        });
    }

    /**
     * Fetches stories as WStory feeds under "stories". A missing "feeds" array reports failure.
     */
    public void fetchStories(final WRequestListener listener) {
        String url;
        final List<Pair<String, String>> params = new ArrayList<>();

        url = API_BASE_URL + "/stories";
        final String fu = url;
        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, STORIES, false, null);
            }

            @Override
            public void onResponse(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    JSONArray feeds = json.getJSONArray("feeds");

                    int itemCount = feeds.length();
                    ArrayList<WFeed> wfeeds = new ArrayList<>();
                    int ig = 0;
                    while (ig < itemCount) {
                        JSONObject jg = feeds.getJSONObject(ig);

                        WFeed feed = new WFeed(W.WType.WStory, jg);
                        wfeeds.add(feed);
                        ig++;
                    }
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("stories", wfeeds);
                    notifyComplete(listener, STORIES, true, b);

                } catch (JSONException e) {
                    reportError(fu, e, listener, STORIES, false, null);
                }
            }
        });
    }

    /**
     * Overload with no listener; its results appear only through the EventBus events.
     */
    public void subscribeFeed(final WFeed feed, final String postJoinAction, final String source, final String sourceFeedName) {
        subscribeFeed(feed, postJoinAction, source, sourceFeedName, null);
    }

    /**
     * Subscribes to a feed. On success the server's copy of the feed is used, falling back to the
     * given one if the body does not parse. That feed is marked subscribed with the post-join
     * action, sorted with Long.MAX_VALUE, saved and announced. A null feed or an empty key returns
     * without calling the listener.
     */
    public void subscribeFeed(final WFeed feed, final String postJoinAction, final String source, final String sourceFeedName, final WRequestListener listener) {


        if ((feed != null) && !TextUtils.isEmpty(feed.getFeedKey())) {
            String url = "/feeds/subscribe";

            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
            params.add(new Pair<>(KEY_FEED_ID, feed.getFeedKey()));

            RemoteApi.postWithParams(url, new ArrayList<Pair<String, String>>(), params, new CallbackI<String>() {
                @Override
                public void onResponse(String responseBody) {
                    WFeed wfeed = feed;
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        wfeed = new WFeed(W.WType.WPoi, json.getJSONObject("feed"));
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // Analytics use the caller's feed, not the server's copy.
                    WhisperAnalytics.trackEvent2("Feed Subscribed", new Pair<>("type", feed.getFeedType()), new Pair<>("feed_name", feed.getTitle()), new Pair<>(KEY_FEED_ID, feed.getFeedKey()), new Pair<>("source", source), new Pair<>("source_feed_name", sourceFeedName));

                    wfeed.setSubscribed(true);
                    wfeed.setNuxToShow(postJoinAction);

                    wfeed.setSort(Long.MAX_VALUE);

                    WhisperDataAccess.saveFeed(wfeed, true);

                    Bundle dataBundle = new Bundle();
                    dataBundle.putParcelable("wfeed_key", wfeed);

                    EventBus.dispatchEvent("fragment_feed_lists_updated", null, dataBundle);

                    // The success flags are added after the feed list event was dispatched with
                    // this same Bundle. The status event keyed by the feed's cache key is
                    // dispatched with them.
                    dataBundle.putBoolean(KEY_CALL_SUCCESS, true);
                    dataBundle.putBoolean("subscribed", true);

                    EventBus.dispatchEvent("feed_subscription_status_changed" + wfeed.getCacheKey(), null, dataBundle);
                    notifyComplete(listener, FEED_SUBSCRIBE, true, dataBundle);

                }

                @Override
                public void onFailure(VolleyError error) {
                    RemoteApi.logError(error, "/feeds/subscribe");
                    // On failure a toast asks the user to try again, and the status event carries
                    // call_success false.
                    Toast.makeText(Whisper.getAppContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();

                    Bundle dataBundle = new Bundle();
                    dataBundle.putBoolean(KEY_CALL_SUCCESS, false);

                    EventBus.dispatchEvent("feed_subscription_status_changed" + feed.getCacheKey(), null, dataBundle);
                    notifyComplete(listener, FEED_SUBSCRIBE, false, dataBundle);

                }
            });
        }
    }

    /**
     * Suggests feeds for a query, types and parent whisper, returning WTopic feeds as a Parcelable
     * array under "ts". The query is URL-encoded with "+" turned into "%20", so "new york" becomes
     * "new%20york".
     */
    public void suggestFeeds(String query, String parentWid, final WRequestListener listener, String types) {

        String url;
        final List<Pair<String, String>> params = new ArrayList<>();
        url = "/search/suggest/";
        if (query != null) {
            params.add(new Pair<>("query", URLEncoder.encode(query).replaceAll("\\+", "%20")));
        }

        if (types != null) {
            params.add(new Pair<>("types", types));
        }

        if (parentWid != null) {
            params.add(new Pair<>("parent_wid", parentWid));
        }

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                try {
                    JSONObject ts = new JSONObject(responseBody);
                    JSONArray tstribes = ts.getJSONArray("feeds");

                    int ts_count = tstribes.length();

                    List<WFeed> suggested = new ArrayList<>();

                    int is = 0;
                    while (is < ts_count) {
                        WFeed wfeed = new WFeed(W.WType.WTopic, tstribes.getJSONObject(is));
                        suggested.add(wfeed);
                        is++;
                    }


                    WFeed[] iSuggestions = new WFeed[suggested.size()];

                    iSuggestions = suggested.toArray(iSuggestions);

                    Bundle data = new Bundle();
                    data.putParcelableArray("ts", iSuggestions);

                    notifyComplete(listener, SEARCH_SUGGEST, true, data);


                } catch (JSONException e) {
                    reportError(url, e, listener, SEARCH_SUGGEST, false, null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, SEARCH_SUGGEST, false, null);
            }
        });
    }

    /**
     * Unlocks a feed by subscribing with the given coordinates. An empty feedId returns without
     * calling the listener.
     */
    public void unlockFeed(final String feedId, final String feedName, double utLatitude, double utLongitude, final WRequestListener listener) {
        String url = "/feeds/subscribe";

        if (TextUtils.isEmpty(feedId))
            return;

        List<Pair<String, String>> params1 = new ArrayList<>();
        params1.add(new Pair<>(KEY_FEED_ID, feedId));
        params1.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params1.add(new Pair<>(KEY_LAT, String.valueOf(utLatitude)));
        params1.add(new Pair<>(KEY_LON, String.valueOf(utLongitude)));

        RemoteApi.postWithParams(url, new ArrayList<Pair<String, String>>(), params1, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                WFeed wfeed = null;
                try {
                    JSONObject json = new JSONObject(responseBody);
                    wfeed = new WFeed(W.WType.WPoi, json.getJSONObject("feed"));
                    WhisperAnalytics.trackEvent2("Feed Subscribed", new Pair<>("type", wfeed.getFeedType()), new Pair<>("feed_name", wfeed.getTitle()), new Pair<>(KEY_FEED_ID, wfeed.getFeedKey()));

                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                WhisperDataAccess.saveFeed(wfeed, true);
                Bundle dataBundle = new Bundle();
                dataBundle.putParcelable("wfeed_key", wfeed);

                notifyComplete(listener, FEED_SUBSCRIBE, true, dataBundle);
                EventBus.dispatchEvent("fragment_feed_lists_updated", null, dataBundle);
                dataBundle.putBoolean(KEY_CALL_SUCCESS, true);
                dataBundle.putBoolean("subscribed", true);

                EventBus.dispatchEvent("feed_subscription_status_changed" + wfeed.getCacheKey(), null, dataBundle);

            }

            @Override
            public void onFailure(VolleyError error) {
                int resultCode = RemoteApi.statusCodeOf(error);

                WhisperAnalytics.trackEvent2("Feed Unlock Failed", new Pair<>(".Error Code", String.valueOf(resultCode)), new Pair<>("extra", String.valueOf(resultCode)), new Pair<>(KEY_FEED_ID, feedId), new Pair<>("feed_name", feedName));
                Bundle data = new Bundle();
                data.putInt(KEY_RESULT_CODE, resultCode);

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if ((networkResponse.data != null)) {

                        JSONObject errorJson;
                        JSONArray errors;
                        try {
                            // A body such as {"errors":["not_nearby"]} puts "not_nearby" under
                            // KEY_ERROR; a body that is not such JSON leaves only the result code.
                            errorJson = new JSONObject(new String(networkResponse.data));
                            errors = errorJson.getJSONArray("errors");
                            if (errors.length() > 0) {
                                String firstError = errors.getString(0);
                                data.putString(KEY_ERROR, firstError);

                                // Without a listener the error is shown here: "not_nearby" picks
                                // the not-nearby message and anything else the generic retry text,
                                // and then the stop event is published.
                                if (listener == null) {
                                    //handle error if it does not have listener
                                    int errorText = "not_nearby".equals(firstError) ? R.string.here_now_not_nearby_message : R.string.oops_try_again;

                                    Toast.makeText(Whisper.getAppContext(), errorText, Toast.LENGTH_LONG).show();
                                    EventBus.publishEvent("stop_unlock_school_toast_handler");
                                }
                            }

                        } catch (JSONException e) {

                            if (listener == null) {
                                Toast.makeText(Whisper.getAppContext(), R.string.oops_try_again, Toast.LENGTH_LONG).show();
                                EventBus.publishEvent("stop_unlock_school_toast_handler");
                            }
                        }

                    }
                }

                // Runs on every failure, after any toast, so the error is recorded whether or not
                // a listener exists.
                reportError(url, error, listener, FEED_SUBSCRIBE, false, data);

            }
        });
    }

    /**
     * Posts viewed-whisper records for the current user; the result is reported under TRACK.
     */
    public void markWhispersViewed(JSONArray whisperArray, final WRequestListener listener) {
        String url = "/whispers/viewed/" + Whisper.getCurrentUid();

        RemoteApi.postJson(url, null, whisperArray.toString(), new CallbackI<String>() {
            @Override
            public void onFailure(VolleyError error) {
                reportError(url, error, listener, TRACK, false, null);
            }

            @Override
            public void onResponse(String responseBody) {
                notifyComplete(listener, TRACK, true, null);
            }
        });
    }
    /**
     * Fetches up to 40 subscribers of a feed per page and returns the raw body. Failures are not
     * logged.
     */
    public void fetchSubscribers(String feedId, String scrollId, final WRequestListener listener) {

        final List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
        params.add(new Pair<>(KEY_FEED_ID, feedId));
        params.add(new Pair<>(KEY_LIMIT, "40"));

        if (scrollId != null) {
            params.add(new Pair<>(KEY_SCROLL_ID, scrollId));
        }

        String url = "/feeds/subscribers";

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                Bundle data = new Bundle();
                data.putString(KEY_RESPONSE_BODY, responseBody);

                notifyComplete(listener, FEED_SUBSCRIBERS, true, data);
            }

            @Override
            public void onFailure(VolleyError error) {
                notifyComplete(listener, FEED_SUBSCRIBERS, false, null);

            }
        });
    }





    /**
     * Turns a phrase into one GIF through the translate endpoint, returning its fixed-height URL,
     * width and height. A missing level anywhere in data.images.fixed_height fails the call.
     */
    public void fetchTranslateGif(String query, final WRequestListener listener) {
        String url = GIPHY_HOST + "/v1/gifs/translate";
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("s", query));
        params.add(new Pair<>("api_key", Whisper.GIPHY_API_KEY));
        params.add(new Pair<>(KEY_RATING, "pg"));
        params.add(new Pair<>(KEY_LIMIT, "100"));
        final String fu = url;

        RemoteApi.getWithParams(url, params, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {

                try {
                    JSONObject json = new JSONObject(responseBody);

                    String gifUrl = json.getJSONObject(KEY_DATA).getJSONObject("images").getJSONObject("fixed_height").optString("url");
                    int height = json.getJSONObject(KEY_DATA).getJSONObject("images").getJSONObject("fixed_height").optInt("height");
                    int width = json.getJSONObject(KEY_DATA).getJSONObject("images").getJSONObject("fixed_height").optInt("width");
                    Bundle b = new Bundle();
                    b.putString("url", gifUrl);
                    b.putInt("width", width);
                    b.putInt("height", height);


                    notifyComplete(listener, GIF_TRANSLATE, true, b);
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    reportError(fu, e, listener, GIF_TRANSLATE, false, null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                reportError(fu, error, listener, GIF_TRANSLATE, false, null);
            }
        });
    }

    /**
     * Unsubscribes from a feed, sending analytics first. Success deletes the local feed and
     * announces both the list change and the status change; failure announces call_success false.
     * A null feed or an empty key does nothing.
     */
    public void unsubscribeFeed(final WFeed feed, String source, final String sourceFeedName) {

        if ((feed != null) && !TextUtils.isEmpty(feed.getFeedKey())) {
            String url = "/feeds/unsubscribe";
            WhisperAnalytics.trackEvent2("Feed Unsubscribed", new Pair<>("type", feed.getFeedType()), new Pair<>("source", source), new Pair<>("source_feed_name", sourceFeedName), new Pair<>(KEY_FEED_ID, feed.getFeedKey()), new Pair<>("feed_name", feed.getTitle()));

            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));
            params.add(new Pair<>(KEY_FEED_ID, feed.getFeedKey()));

            RemoteApi.postWithParams(url, new ArrayList<Pair<String, String>>(), params, new CallbackI<String>() {
                @Override
                public void onResponse(String responseBody) {

                    feed.setSubscribed(false);
                    WhisperDataAccess.deleteFeed(feed.getFeedKey());

                    Bundle dataBundle = new Bundle();
                    dataBundle.putParcelable("wfeed_key", feed);
                    EventBus.dispatchEvent("fragment_feed_lists_updated", null, dataBundle);
                    dataBundle.putBoolean(KEY_CALL_SUCCESS, true);
                    dataBundle.putBoolean("subscribed", false);

                    EventBus.dispatchEvent("feed_subscription_status_changed" + feed.getCacheKey(), null, dataBundle);
                }

                @Override
                public void onFailure(VolleyError error) {

                    RemoteApi.logError(error, "/feeds/unsubscribe");

                    Bundle dataBundle = new Bundle();
                    dataBundle.putBoolean(KEY_CALL_SUCCESS, false);

                    EventBus.dispatchEvent("feed_subscription_status_changed" + feed.getCacheKey(), null, dataBundle);

                }
            });
        }
    }

    /**
     * Fetches messaging credentials and stores each of tt_key, tt_secret and tt_token that the
     * response contains. Success is reported only when all three are non-empty. If any is missing,
     * each missing one is recorded and the listener is not called.
     */
    public void fetchTtAuth(final WRequestListener listener) {

        String ttUrl = "/messaging/conversations/tt_auth";
        List<Pair<String, String>> params1 = new ArrayList<>();

        params1.add(new Pair<>(KEY_UID, Whisper.getCurrentUid()));

        RemoteApi.getWithParams(ttUrl, params1, new CallbackI<String>() {
            @Override
            public void onResponse(String responseBody) {
                Logger2.info(LOG_TAG, "TTauth response received");
                JSONObject json;

                try {

                    String responseString = responseBody;

                    json = new JSONObject(responseString);

                    String ttKey = null;
                    String ttSecret = null;
                    String ttToken = null;

                    if (json.has("tt_key")) {
                        ttKey = json.getString("tt_key");
                        SessionManager.setTtKey(ttKey);
                    }

                    if (json.has("tt_secret")) {
                        ttSecret = json.getString("tt_secret");
                        SessionManager.setTtSecret(ttSecret);
                    }

                    if (json.has("tt_token")) {
                        ttToken = json.getString("tt_token");
                        SessionManager.setTtToken(ttToken);
                    }

                    if (((ttKey == null) || TextUtils.isEmpty(ttKey)) || ((ttSecret == null) || TextUtils.isEmpty(ttSecret)) || ((ttToken == null) || TextUtils.isEmpty(ttToken))) {
                        if ((ttKey == null) || TextUtils.isEmpty(ttKey)) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Null TTKEY"));
                        }

                        if ((ttSecret == null) || TextUtils.isEmpty(ttSecret)) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Null TTSECRET"));
                        }

                        if ((ttToken == null) || TextUtils.isEmpty(ttToken)) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Null TTTOKEN"));
                        }
                    } else {

                        if (listener != null) {
                            listener.onComplete(TT_AUTH, true, null);
                        }
                    }
                } catch (Exception exc) {
                    FirebaseCrashlytics.getInstance().recordException(exc);
                    if (listener != null) {
                        listener.onComplete(TT_AUTH, false, null);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                RemoteApi.logError(error, "/messaging/conversations/tt_auth");
                if (listener != null) {
                    listener.onComplete(TT_AUTH, false, null);
                }
            }
        });
    }


    /**
     * Blocking version of fetchTtAuth. It waits for a uid and then reads the first line of the
     * response as JSON. When all three credentials are present it clears SessionManager.ttAuth,
     * and missing ones are recorded. A non-200 status is tracked, and every exception is caught
     * and recorded here.
     */
    public void fetchTtAuthBlocking() {


        String ttUrl = API_BASE_URL + "/messaging/conversations/tt_auth";
        JSONObject json;

        try {

            // The blocking wait and the network I/O here mean callers must be off the main thread,
            // where Android rejects network calls.
            RemoteSetup.waitForUid();

            String userIdString = Whisper.getCurrentUid();

            WhisperHttpRequest whisperHttpRequest = new WhisperHttpRequest(ttUrl, WUtil.buildQueryString("uid", userIdString));

            HttpURLConnection conn = whisperHttpRequest.openConnection();

            int rc = conn.getResponseCode();
            if (rc == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String ttauth = in.readLine();

                Logger2.info(LOG_TAG, "TTauth response received");

                json = new JSONObject(ttauth);

                String ttKey = null;
                String ttSecret = null;
                String ttToken = null;

                if (json.has("tt_key")) {
                    ttKey = json.getString("tt_key");
                    SessionManager.setTtKey(ttKey);
                }

                if (json.has("tt_secret")) {
                    ttSecret = json.getString("tt_secret");
                    SessionManager.setTtSecret(ttSecret);
                }

                if (json.has("tt_token")) {
                    ttToken = json.getString("tt_token");
                    SessionManager.setTtToken(ttToken);
                }

                if (((ttKey == null) || TextUtils.isEmpty(ttKey)) || ((ttSecret == null) || TextUtils.isEmpty(ttSecret)) || ((ttToken == null) || TextUtils.isEmpty(ttToken))) {
                    if ((ttKey == null) || TextUtils.isEmpty(ttKey)) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Null TTKEY"));
                    }

                    if ((ttSecret == null) || TextUtils.isEmpty(ttSecret)) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Null TTSECRET"));
                    }

                    if ((ttToken == null) || TextUtils.isEmpty(ttToken)) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Null TTTOKEN"));
                    }
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Fail TTAuth"));
                } else {
                    SessionManager.ttAuth = null;
                }
            } else {
                WhisperHttpRequest.trackMessagingError("messaging/conversations/tt_auth", rc);
            }
            conn.disconnect();

        } catch (InterruptedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.error(LOG_TAG, "/messaging/conversations/tt_auth interrupted while waiting for UID Exception: " + e);
            WhisperAnalytics.trackEvent2("/messaging/conversations/tt_auth interrupted while waiting for UID");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Downloads url into the app's private files directory under filename, on the calling thread,
     * copying 1024 bytes at a time. Context.MODE_PRIVATE replaces any existing file of that name.
     * A status other than 200 writes nothing, and I/O errors are logged.
     */
    public void downloadFile(String url, String filename) {

        HttpURLConnection conn = null;
        InputStream bufferedInput = null;
        OutputStream fos = null;

        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());

            conn.connect();
            if (conn.getResponseCode() == 200) {

                bufferedInput = conn.getInputStream();

                byte[] data = new byte[1024];
                int readBytes = 0;
                fos = Whisper.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);

                while ((readBytes = bufferedInput.read(data)) != -1) {
                    fos.write(data, 0, readBytes);
                }

            }
        } catch (FileNotFoundException e) {
            Logger2.error(LOG_TAG, "downloadFile ex: " + e);
        } catch (IOException e) {
            Logger2.error(LOG_TAG, "downloadFile ex: " + e);
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (bufferedInput != null)
                    bufferedInput.close();
            } catch (IOException e) {
            }

            if (conn != null)
                conn.disconnect();
        }
    }
}
